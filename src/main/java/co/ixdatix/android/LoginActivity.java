/*
 * Static fields only, with no methods, shared between screens: sign-in and sign-up values such as
 * phone numbers, lat and lon, name, e-mail and password, a font-size flag and a countries
 * response, kept for the life of the process.
 */
package co.ixdatix.android;

import co.ixdatix.android.network.GetCountriesQuery.GetCountriesQueryResponse;

// Sign-up and sign-in state shared by the screens; never started
public class LoginActivity {
    public static boolean flagNewFontSize;
    public static boolean isSignIn;
    public static String FbToken;
    public static GetCountriesQueryResponse getCountriesQueryResponse;
    public static String phone;
    public static String OriginalPhone;
    public static String lat;
    public static String lon;
    public static String firstName;
    public static String lastName;
    public static String email;
    public static String password;
}
