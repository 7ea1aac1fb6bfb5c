/*
 * Checks the incognito switch. Turning it on and off changes the local preference, the backend
 * profile's GoIncognito setting and the toggle icon, and a newly built screen shows the saved
 * state. A tap while signed out shows the server's refusal as a banner, and a tap with the backend
 * stopped shows the connection error.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import co.ixdatix.android.utils.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncognitoActivityTest {

    @Test
    public void keepsTheIncognitoSettingHereAndOnTheServer() throws Exception {
        String mainId = Host.signUp("inc" + System.nanoTime(), "+12025550142");
        IncognitoActivity activity = Robolectric.buildActivity(IncognitoActivity.class).setup().get();
        assertEquals(R.mipmap.toggle_off, icon(activity));

        activity.findViewById(R.id.layoutIncognito).performClick();
        // Waits for the backend to record the setting: null means the key is not in Settings yet.
        Host.await(() -> setting(mainId) != null);
        assertTrue(Preferences.getInstance(activity).getIncognitoValue());
        assertEquals(Boolean.TRUE, setting(mainId));
        // A newly built screen reads the saved preference, so it shows the on icon.
        assertEquals(R.mipmap.toggle_on, icon(Robolectric.buildActivity(IncognitoActivity.class).setup().get()));

        activity.findViewById(R.id.layoutIncognito).performClick();
        Host.await(() -> Boolean.FALSE.equals(setting(mainId)));
        assertFalse(Preferences.getInstance(activity).getIncognitoValue());
        assertEquals(R.mipmap.toggle_off, icon(activity));
    }

    @Test
    public void showsTheServersRefusalWhenNotSignedIn() throws Exception {
        // Only starts the backend, with no sign-up, so the server refuses the change.
        Host.backend();
        IncognitoActivity activity = Robolectric.buildActivity(IncognitoActivity.class).setup().get();
        activity.findViewById(R.id.layoutIncognito).performClick();

        Host.await(() -> Host.banner(activity, "Please sign in to Main first.") != null);
    }

    @Test
    public void showsTheConnectionFailureWithTheServerGone() throws Exception {
        IncognitoActivity activity = Robolectric.buildActivity(IncognitoActivity.class).setup().get();
        try (AutoCloseable down = Host.offline()) {
            activity.findViewById(R.id.layoutIncognito).performClick();
            Host.await(() -> Host.banner(activity, Host.NO_CONNECTION) != null);
        }
    }

    private static int icon(IncognitoActivity activity) {
        // Uses the Robolectric shadow to get the resource id the drawable was made from, so icons
        // compare as mipmap ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.imageViewIncognito)).getDrawable()).getCreatedFromResId();
    }

    private static Object setting(String mainId) {
        try {
            // Any failure to read the profile or its Settings object becomes an AssertionError.
            // Thrown inside Host.await, it stops the wait at once.
            JSONObject settings = new JSONObject(Host.backend().profileJson(mainId)).getJSONObject("Settings");
            return settings.has("GoIncognito") ? settings.get("GoIncognito") : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
