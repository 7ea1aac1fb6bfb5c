/*
 * Tests TravelActivity, which switches a travel mode on the account and saves a travel phone under
 * a chosen country's dial code. Tapping layoutIncognito switches the mode and shows the details,
 * and Save sends the phone. Results are read back from the backend profile JSON or from banners.
 * The cases cover saving then switching off, which phone lengths show Save, refusal when nobody is
 * signed in, and an unreachable server.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TravelActivityTest {

    @Test
    public void savesTravelModeAndPhoneInThePickedCountryAndSwitchesItOff() throws Exception {
        // An account is created first, so there is a profile on the backend to read back.
        String mainId = Host.signUp("trv" + System.nanoTime(), "+12025550141");
        TravelActivity activity = Robolectric.buildActivity(TravelActivity.class).setup().get();

        activity.findViewById(R.id.layoutIncognito).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutIsTravelDetails).getVisibility());
        activity.findViewById(R.id.textViewCountry).performClick();
        ListView list = activity.findViewById(R.id.listViewCountries);
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 100);
        ((EditText) activity.findViewById(R.id.editTextSearch)).setText("germ");
        // "germ" must leave exactly one country.
        Host.await(() -> list.getAdapter().getCount() == 1);
        // Clicks position 0, passing the row view the adapter builds for it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Germany", ((TextView) activity.findViewById(R.id.textViewCountry)).getText().toString());
        assertEquals("+49", ((TextView) activity.findViewById(R.id.textViewCountryCode)).getText().toString());

        EditText phone = activity.findViewById(R.id.editTextPhone);
        phone.setText("15123456789");
        activity.findViewById(R.id.textViewSave).performClick();
        // The save has landed once the backend profile reports TravelMode true. The stored phone
        // is the dial code plus the typed digits: "+49" + "15123456789" gives "+4915123456789".
        Host.await(() -> profile(mainId).optBoolean("TravelMode"));

        assertEquals("+49" + phone.getText(), profile(mainId).getString("TravelPhone"));

        // A second tap on the same layout turns travel mode off on the backend.
        activity.findViewById(R.id.layoutIncognito).performClick();
        Host.await(() -> !profile(mainId).optBoolean("TravelMode"));
    }

    @Test
    public void showsSaveOnlyForAPlausiblePhone() throws Exception {
        Host.backend();
        TravelActivity activity = Robolectric.buildActivity(TravelActivity.class).setup().get();
        activity.findViewById(R.id.layoutIncognito).performClick();
        EditText phone = activity.findViewById(R.id.editTextPhone);
        View save = activity.findViewById(R.id.textViewSave);

        // Length decides whether Save shows. Two characters hide it, "00012" shows it even with
        // leading zeros, and sixteen digits hide it again. So the minimum lies between three and
        // five characters and the maximum is below sixteen.
        phone.setText("12");
        assertEquals(View.GONE, save.getVisibility());
        phone.setText("00012");
        assertEquals(View.VISIBLE, save.getVisibility());
        phone.setText("1234567890123456");
        assertEquals(View.GONE, save.getVisibility());
    }

    @Test
    public void showsTheServersRefusalWhenNotSignedInAndSaveCanBeTappedAgain() throws Exception {
        // Only the backend is prepared and no account signs up, so the save is refused by the
        // server.
        Host.backend();
        TravelActivity activity = Robolectric.buildActivity(TravelActivity.class).setup().get();
        activity.findViewById(R.id.layoutIncognito).performClick();
        ((EditText) activity.findViewById(R.id.editTextPhone)).setText("2025550199");
        activity.findViewById(R.id.textViewSave).performClick();

        Host.await(() -> Host.banner(activity, "Please sign in to Main first.") != null);
        TextView save = activity.findViewById(R.id.textViewSave);
        // After the refusal, Save is enabled again and labelled "Save", so it can be tapped again.
        assertTrue(save.isEnabled());
        assertEquals("Save", save.getText().toString());
    }

    @Test
    public void withTheServerGoneSavingAndSwitchingOffStopTheirProgressAndShowTheFailure() throws Exception {
        TravelActivity activity = Robolectric.buildActivity(TravelActivity.class).setup().get();
        // Both the save and the switch-off run offline. Each must end with its progress hidden,
        // and the save must also leave the no-connection banner.
        try (AutoCloseable down = Host.offline()) {
            activity.findViewById(R.id.layoutIncognito).performClick();
            ((EditText) activity.findViewById(R.id.editTextPhone)).setText("2025550199");
            activity.findViewById(R.id.textViewSave).performClick();
            Host.awaitProgressGone();
            assertNotNull(Host.banner(activity, Host.NO_CONNECTION));

            activity.findViewById(R.id.layoutIncognito).performClick();
            Host.awaitProgressGone();
        }
    }

    /**
     * Reads the account's profile JSON from the backend. Any failure becomes an AssertionError, so
     * this helper can be used inside await conditions and still fail the test.
     */
    private static JSONObject profile(String mainId) {
        try {
            return new JSONObject(Host.backend().profileJson(mainId));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
