/*
 * Pairs a type name with a profile object whose class that name selects.
 */
package co.ixdatix.android.network.GetMainProfileQuery;

public class Profile {
    public String type;

    public Object profile;
}
