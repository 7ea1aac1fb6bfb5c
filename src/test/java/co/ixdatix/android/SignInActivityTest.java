/*
 * Tests SignInActivity against the backend. A real account is made with Host.signUp, local data is
 * wiped, and signing in with Main ID, password and Base64 private key must bring the profile and
 * wallets back. Other cases cover a wrong password, a key that is not Base64, and an unreachable
 * server. Each test clears the "main_prefs" file and the queue of started activities before
 * signing in, so later checks see only what sign-in did.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.ixdatix.android.dbmodel.Wallet;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.utils.Preferences;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Wallets are stored here as Gson JSON under "wallet_info_" plus the identity type.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);

    @Test
    public void signInRestoresProfilePrivateDataAndKeys() throws Exception {
        // Gives "14155" followed by 50000 to 59999. For example, a remainder of 42 gives 5550042,
        // so the phone is "14155550042".
        String phone = "1415" + (5550000 + System.nanoTime() % 10000);
        String mainId = Host.signUp("IN" + System.nanoTime(), phone);
        // The private PGP key from the signed-up session is turned into one-line Base64, the form
        // typed into the key field.
        String key = Base64.encodeToString(Preferences.getInstance(app).getPGPprivate().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String[] identities = {"basic", "did", "social", "business"};
        String[] addresses = new String[identities.length];
        // The addresses of the four identity wallets are noted before the wipe so the restored
        // wallets can be compared with them.
        for (int i = 0; i < identities.length; i++) addresses[i] = wallet(identities[i]).getAddress();
        prefs.edit().clear().commit();
        shadowOf(app).clearNextStartedActivities();

        SignInActivity activity = signIn(mainId, "secret1", key);
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // Successful sign-in opens ContactListActivity2, and the saved profile must match the
        // signed-up Main ID and phone.
        assertEquals(ContactListActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ContactModel me = Preferences.getInstance(app).getMyProfile();
        assertEquals(mainId, me.getMainNameFull());
        assertEquals(phone, me.basicProfile().phones.get(0).phone);
        // Each identity wallet must have the same address it had before the wipe.
        for (int i = 0; i < identities.length; i++) assertEquals(addresses[i], wallet(identities[i]).getAddress());
    }

    @Test
    public void wrongPasswordShowsServerMessageInRedAndSignUpLinkOpensWelcome() throws Exception {
        String mainId = Host.signUp("WP" + System.nanoTime(), "1415" + (5560000 + System.nanoTime() % 10000));
        prefs.edit().clear().commit();
        shadowOf(app).clearNextStartedActivities();

        // Uses a wrong password with an empty key. The server's message must appear on a red
        // banner, and no screen may open.
        SignInActivity activity = signIn(mainId, "wrong1", "");
        Host.await(() -> Host.banner(activity, "The Main ID or password you entered is incorrect.") != null);

        TextView banner = Host.banner(activity, "The Main ID or password you entered is incorrect.");
        assertEquals(Color.RED, ((ColorDrawable) banner.getBackground()).getColor());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // The sign-up link closes this screen and opens WelcomeActivity, which on create itself
        // starts SignUpActivity.
        activity.findViewById(R.id.tv_sign_up).performClick();
        assertTrue(activity.isFinishing());
        Intent welcome = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        WelcomeActivity next = Robolectric.buildActivity(WelcomeActivity.class, welcome).create().get();
        assertEquals(SignUpActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKeyThatIsNotBase64StopsTheProgressAndStaysOnSignIn() throws Exception {
        String mainId = Host.signUp("BK" + System.nanoTime(), "1415" + (5570000 + System.nanoTime() % 10000));
        prefs.edit().clear().commit();
        shadowOf(app).clearNextStartedActivities();

        // The key contains a space and "!", neither of which is in the Base64 alphabet. The
        // attempt must end its progress without leaving the screen.
        SignInActivity activity = signIn(mainId, "secret1", "not a key!");
        Host.awaitProgressGone();

        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signInWithTheServerGoneShowsTheConnectionFailure() throws Exception {
        try (AutoCloseable down = Host.offline()) {
            // The Main ID follows the country, city code, name shape; offline, its value is never
            // checked by the server.
            SignInActivity activity = signIn("US NYC NB" + System.nanoTime(), "secret1", "");
            Host.awaitProgressGone();
            assertNotNull(Host.banner(activity, Host.NO_CONNECTION));
        }
    }

    private SignInActivity signIn(String mainId, String password, String key) {
        // setup() runs the whole lifecycle and also makes the window visible.
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextMainId)).setText(mainId);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.editKey)).setText(key);
        View button = activity.findViewById(R.id.buttonSignIn);
        // The button must be enabled with all three fields filled, so a disabled state fails here
        // rather than as an await timeout later.
        assertTrue(button.isEnabled());
        button.performClick();
        return activity;
    }

    private Wallet wallet(String type) {
        // Reads one identity's stored wallet JSON and parses it into a Wallet.
        return new Gson().fromJson(prefs.getString("wallet_info_" + type, null), Wallet.class);
    }
}
