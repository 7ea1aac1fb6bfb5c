/*
 * Robolectric tests of the static ContactManager calls against the backend. They cover sending the
 * phone book and reloading the profile, the import, profile and avatar calls reported through
 * ContactManagerListener, the refusal when signed out, a connection failure, and the export into
 * the phone book. Each test signs up fresh users named with n and fills Host.PhoneBook.rows as the
 * device's contacts (name, number, a third field, e-mail). It then checks the backend profile, the
 * local Preferences profile or the phone book. run turns a listener-based call into the one string
 * it reported.
 */
package co.ixdatix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.ContactsContract;

import co.ixdatix.android.Host;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * n holds at most the last eight digits of nanoTime. JUnit makes a new instance for each test,
     * so each test gets its own n.
     */
    private final String n = Long.toString(System.nanoTime() % 100000000);

    @Before
    public void phoneBook() {
        Host.PhoneBook.rows.clear();
        Robolectric.setupContentProvider(Host.PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void callAllContactsSendsThePhoneContactsAndReloadsTheProfile() throws Exception {
        // 646 followed by a random 7-digit number from 2000000 to 8999999. This keeps Bob's number
        // distinct between runs on the same backend, whose phone lookup returns the first account
        // with that number.
        String bobPhone = "646" + (2000000 + (int) (Math.random() * 7000000));
        Host.signUp("CMB" + n, "+1" + bobPhone);
        app.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        String me = Host.signUp("CMA" + n, "+1212" + (2000000 + (int) (Math.random() * 7000000)));
        // Bob's row holds his number in local form, without +1, as "(646) " followed by the seven
        // digits. Matching him to his account therefore depends on the backend reading the number
        // in the importer's country.
        Host.PhoneBook.rows.add(new String[] {"Bob Builder", "(" + bobPhone.substring(0, 3) + ") " + bobPhone.substring(3), "1", null});
        Host.PhoneBook.rows.add(new String[] {"Pat Doe", "+1718" + (2000000 + (int) (Math.random() * 7000000)), "2", "pat" + n + "@example.com"});
        // Saving a profile with a wrong first name lets the wait below show that the profile was
        // reloaded from the server.
        ContactModel stale = Preferences.getInstance(app).getMyProfile();
        stale.firstname = "Stale";
        Preferences.getInstance(app).setMyProfile(stale);

        ContactManager.callAllContacts(app, true, true, false, false, null);
        Host.await(() -> ("FirstCMA" + n).equals(Preferences.getInstance(app).getMyProfile().firstname));

        JSONArray contacts = new JSONObject(Host.backend().profileJson(me)).getJSONArray("contacts");
        // The contacts come back in phone-book order: Bob as his Main account, then Pat as a plain
        // contact. Pat's first name is taken from "Pat Doe" and the e-mail sits in Pat's only
        // profile.
        assertEquals(2, contacts.length());
        assertEquals("CMB" + n, contacts.getJSONObject(0).getString("main_name"));
        JSONObject pat = contacts.getJSONObject(1);
        assertEquals("Pat", pat.getString("firstname"));
        assertEquals("pat" + n + "@example.com", pat.getJSONArray("profiles").getJSONObject(0).getJSONObject("profile")
                .getJSONArray("emails").getJSONObject(0).getString("email"));
    }

    @Test
    public void importAndProfileReportCompletionAndSignedOutTheServersRefusal() throws Exception {
        Host.signUp("CMC" + n, "+1212" + (2000000 + (int) (Math.random() * 7000000)));
        assertEquals("done", run(l -> ContactManager.importContacts(app, l)));
        assertEquals("done", run(l -> ContactManager.getProfile(app, l)));
        assertEquals("FirstCMC" + n, Preferences.getInstance(app).getMyProfile().firstname);

        // An empty token and empty cookies leave the server with no session, so each call gets the
        // refusal message through onError.
        Preferences.getInstance(app).setToken("");
        Preferences.getInstance(app).setCookies("");
        assertEquals("Please sign in to Main first.", run(l -> ContactManager.importContacts(app, l)));
        assertEquals("Please sign in to Main first.", run(l -> ContactManager.getProfile(app, l)));
        assertEquals("Please sign in to Main first.", run(l -> ContactManager.setProfileImage(app, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), l)));
    }

    @Test
    public void setProfileImageSetsTheSocialAvatarOnTheServer() throws Exception {
        String me = Host.signUp("CMD" + n, "+1212" + (2000000 + (int) (Math.random() * 7000000)));
        assertEquals("done", run(l -> ContactManager.setProfileImage(app, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), l)));
        JSONObject avatars = new JSONObject(Host.backend().profileJson(me)).getJSONObject("Avatars");
        // The server files an upload with no profile type under Social, so the new image id
        // appears in Avatars under Social.
        assertTrue(avatars.getString("Social").length() > 0);
    }

    @Test
    public void importWithTheServerGoneReportsTheConnectionFailure() throws Exception {
        Host.signUp("CME" + n, "+1212" + (2000000 + (int) (Math.random() * 7000000)));
        // The offline state ends with the try block, even when the assertion fails.
        try (AutoCloseable down = Host.offline()) {
            assertEquals(Host.NO_CONNECTION, run(l -> ContactManager.importContacts(app, l)));
        }
    }

    @Test
    public void exportWritesTheContactsOnMainPastANumberSavedWithoutAName() throws Exception {
        String bobPhone = "+1646" + (2000000 + (int) (Math.random() * 7000000));
        Host.signUp("CME" + n, bobPhone);
        app.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        Host.signUp("CMF" + n, "+1212" + (2000000 + (int) (Math.random() * 7000000)));
        // A row without a name comes first, so the export must go past it to reach Bob.
        Host.PhoneBook.rows.add(new String[] {null, "+1718" + (2000000 + (int) (Math.random() * 7000000)), "1", null});
        Host.PhoneBook.rows.add(new String[] {"Bob Builder", bobPhone, "2", null});
        assertEquals("done", run(l -> ContactManager.importContacts(app, l)));

        // This overload takes no listener, and the phone book is checked right after it returns.
        ContactManager.callAllContacts(app, false, false, true, false);
        // Bob's row keeps his number and gets his Main name followed by ", via Main".
        assertTrue(Host.PhoneBook.rows.stream().anyMatch(r -> ("FirstCME" + n + " Last, via Main").equals(r[0]) && bobPhone.equals(r[1])));
    }

    private static String run(java.util.function.Consumer<ContactManager.ContactManagerListener> call) {
        AtomicReference<String> result = new AtomicReference<>();
        // onComplete is recorded as "done" and onError as its message; a later callback replaces
        // an earlier one.
        call.accept(new ContactManager.ContactManagerListener() {
            @Override
            public void onComplete() {
                result.set("done");
            }

            @Override
            public void onError(String message) {
                result.set(message);
            }
        });
        // The condition given to Host.await is result != null, so run returns after either
        // callback.
        Host.await(() -> result.get() != null);
        return result.get();
    }
}
