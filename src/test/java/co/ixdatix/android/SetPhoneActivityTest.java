/*
 * Drives the phone step of sign-up in SetPhoneActivity under Robolectric against the test backend.
 * signUpStep fills the static sign-up fields on LoginActivity. Each test then types a phone and
 * taps Done, and reads the started activity plus LoginActivity.phone and OriginalPhone. Numbers
 * come from freePhone, which varies them with the clock. Country lists and server answers arrive
 * asynchronously, so every check that depends on them goes through Host.await.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.ixdatix.android.network.GetCountriesQuery.GetCountriesQueryResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SetPhoneActivityTest {

    @Before
    public void signUpStep() throws Exception {
        Host.backend();
        LoginActivity.firstName = "Phone";
        LoginActivity.lastName = "Test";
        // The nanoTime suffix gives each run a different email address.
        LoginActivity.email = "phone" + System.nanoTime() + "@example.com";
        LoginActivity.password = "secret1";
        // These three fields are static and survive from one test to the next. Later asserts read
        // them, so a stale value left here could satisfy a check that should fail.
        LoginActivity.phone = null;
        LoginActivity.OriginalPhone = null;
        LoginActivity.getCountriesQueryResponse = null;
    }

    @Test
    public void pickedCountryAndFreePhoneGoOnToTheCode() {
        // Runs the lifecycle only up to resume, without visible(). The screen is then driven only
        // through findViewById and performClick.
        SetPhoneActivity activity = Robolectric.buildActivity(SetPhoneActivity.class).create().start().postCreate(null).resume().get();
        activity.findViewById(R.id.textViewCountry).performClick();
        ListView list = activity.findViewById(R.id.listViewCountries);
        // Waiting for more than 200 entries means the full country list is in before the search
        // filters it.
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 200);

        ((EditText) activity.findViewById(R.id.editTextSearch)).setText("united");
        // Typing "united" filters the adapter, and a count below ten shows the filter has run.
        // Each remaining name must contain the term, ignoring case, and the position of United
        // States is kept.
        Host.await(() -> list.getAdapter().getCount() < 10);
        int us = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = country(list.getAdapter(), i).Name;
            assertTrue(name, name.toLowerCase().contains("united"));
            if (name.equals("United States")) us = i;
        }
        assertTrue(us >= 0);
        // Passes no row view and uses the position as both position and id. The "+1" code label
        // checked next confirms that the pick took effect.
        list.performItemClick(null, us, us);
        assertEquals("+1", ((TextView) activity.findViewById(R.id.textViewCountryCode)).getText().toString());

        // freePhone gives a ten-digit national number starting with 646.
        String national = freePhone();
        ((EditText) activity.findViewById(R.id.editPhone)).setText(national);
        View done = activity.findViewById(R.id.buttonDone);
        // Done must already be visible once a number is typed, so the test fails here rather than
        // clicking a hidden button.
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetPhoneCodeActivity.class.getName(), started.getComponent().getClassName());
        // The stored phone is the dial code without "+" followed by the national number. For
        // example, "1" + "6463234567" gives "16463234567", while OriginalPhone keeps the digits as
        // typed.
        assertEquals("1" + national, LoginActivity.phone);
        assertEquals(national, LoginActivity.OriginalPhone);
    }

    @Test
    public void editKeepsTheCountryAndAnswersWhenTheNewPhoneIsVerified() {
        // In edit mode the country is not picked from the list. It is preset on
        // LoginActivity.getCountriesQueryResponse, and the country label must show it.
        GetCountriesQueryResponse us = new GetCountriesQueryResponse();
        us.Name = "United States";
        us.Dial = "1";
        us.Code = "US";
        LoginActivity.getCountriesQueryResponse = us;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPhoneActivity.class).putExtra("IS_EDIT", true);
        SetPhoneActivity activity = Robolectric.buildActivity(SetPhoneActivity.class, intent).create().start().postCreate(null).resume().get();
        assertEquals("United States", ((TextView) activity.findViewById(R.id.textViewCountry)).getText().toString());

        ((EditText) activity.findViewById(R.id.editPhone)).setText(freePhone());
        activity.findViewById(R.id.buttonDone).performClick();
        Host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetPhoneCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        // The code screen is started for a result with request code 100 and receives IS_EDIT.
        // Feeding RESULT_OK back makes this screen finish with RESULT_OK too.
        assertEquals(100, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("IS_EDIT", false));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void phoneOfAnotherAccountIsRefused() throws Exception {
        String national = freePhone();
        // Registers another account with this number in "+1" form. It then clears "main_prefs" and
        // LoginActivity.phone, so the null check below shows that the refusal stored nothing.
        Host.signUp("taken" + System.nanoTime(), "+1" + national);
        RuntimeEnvironment.getApplication().getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity.phone = null;

        SetPhoneActivity activity = Robolectric.buildActivity(SetPhoneActivity.class).create().start().postCreate(null).resume().get();
        ((EditText) activity.findViewById(R.id.editPhone)).setText(national);
        activity.findViewById(R.id.buttonDone).performClick();
        String message = "Bollocks! Please enter a valid phone number.";
        Host.await(() -> Host.banner(activity, message) != null);

        // After the refusal Done is INVISIBLE, not GONE, and the screen stays open.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonDone).getVisibility());
        assertNull(LoginActivity.phone);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withTheServerGoneTheCountriesAndThePhoneCheckStopTheirProgress() throws Exception {
        SetPhoneActivity activity = Robolectric.buildActivity(SetPhoneActivity.class).create().start().postCreate(null).resume().get();
        // try-with-resources closes the AutoCloseable from Host.offline at the end of the block.
        // Both the country load and the phone check run inside it, and the final asserts run after
        // it.
        try (AutoCloseable down = Host.offline()) {
            activity.findViewById(R.id.textViewCountry).performClick();
            // Each failed request must end with its progress hidden; the country tap must also
            // leave the no-connection banner.
            Host.awaitProgressGone();
            assertNotNull(Host.banner(activity, Host.NO_CONNECTION));

            ((EditText) activity.findViewById(R.id.editPhone)).setText(freePhone());
            activity.findViewById(R.id.buttonDone).performClick();
            Host.awaitProgressGone();
        }
        // A failed check stores no phone and opens no next screen.
        assertNull(LoginActivity.phone);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static String freePhone() {
        // For a non-negative clock, nanoTime % 7000000 is 0 to 6999999, so the sum is 2000000 to
        // 8999999 and always has seven digits. For example, a remainder of 1234567 gives
        // "6463234567".
        return "646" + (2000000 + System.nanoTime() % 7000000);
    }

    private static GetCountriesQueryResponse country(ListAdapter adapter, int i) {
        // The countries adapter holds GetCountriesQueryResponse items; the cast fails at once if
        // another type appears.
        return (GetCountriesQueryResponse) adapter.getItem(i);
    }
}
