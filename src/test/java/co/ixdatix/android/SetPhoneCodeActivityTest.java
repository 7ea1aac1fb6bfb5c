/*
 * Checks SetPhoneCodeActivity, the verification-code screen that follows the phone step. phoneStep
 * fills the static country and phone fields the way the phone screen leaves them. Each test opens
 * the screen, which sends a code on opening, then types the real code read back from the backend,
 * a wrong one, or any code while offline. Outcomes are read from the next activity started or from
 * a banner.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import co.ixdatix.android.network.GetCountriesQuery.GetCountriesQueryResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetPhoneCodeActivityTest {

    /**
     * The full number, dial code plus national digits, that the code is sent to; it is the key for
     * reading the last code from the backend.
     */
    private String phone;

    @Before
    public void phoneStep() throws Exception {
        Host.backend();
        // Same shape as the phone screen's tests: "646" followed by seven digits from 2000000 to
        // 8999999.
        String national = "646" + (2000000 + System.nanoTime() % 7000000);
        GetCountriesQueryResponse us = new GetCountriesQueryResponse();
        us.Name = "United States";
        us.Dial = "1";
        us.Code = "US";
        // Both statics are set to the same United States entry, because they are separate fields.
        SetPhoneActivity.selectedCountry = us;
        LoginActivity.getCountriesQueryResponse = us;
        LoginActivity.phone = phone = "1" + national;
        LoginActivity.OriginalPhone = national;
    }

    @Test
    public void rightCodeOpensTheCitySearch() throws Exception {
        SetPhoneCodeActivity activity = codeSent();
        enter(activity, Host.backend().lastVerificationCode(phone));
        Host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchCityActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 200 is used for the city search step.
        assertEquals(200, started.requestCode);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        SetPhoneCodeActivity activity = codeSent();
        // Chooses a six-digit code different from the real one: "000000", unless that is the real
        // code, in which case "111111".
        enter(activity, Host.backend().lastVerificationCode(phone).equals("000000") ? "111111" : "000000");
        String message = "Code entered is invalid. Try again.";
        Host.await(() -> Host.banner(activity, message) != null);

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withTheServerGoneSendingAndCheckingTheCodeStopTheirProgress() throws Exception {
        try (AutoCloseable down = Host.offline()) {
            // The screen is built inside the offline block, so its send on opening fails too. The
            // typed code check that follows must also end its progress and start nothing.
            SetPhoneCodeActivity activity = Robolectric.buildActivity(SetPhoneCodeActivity.class).create().start().postCreate(null).resume().get();
            Host.awaitProgressGone();
            assertNotNull(Host.banner(activity, Host.NO_CONNECTION));

            enter(activity, "123456");
            Host.awaitProgressGone();
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        }
    }

    private SetPhoneCodeActivity codeSent() throws Exception {
        SetPhoneCodeActivity activity = Robolectric.buildActivity(SetPhoneCodeActivity.class).create().start().postCreate(null).resume().get();
        // Opening shows a dialog; once it is no longer showing, the send has finished. The backend
        // must then hold a six-character code for this phone.
        Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6, Host.backend().lastVerificationCode(phone).length());
        return activity;
    }

    private static void enter(SetPhoneCodeActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.editTextPhone)).setText(code);
        View done = activity.findViewById(R.id.buttonDone);
        // Done must be visible once text is in the field.
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
    }
}
