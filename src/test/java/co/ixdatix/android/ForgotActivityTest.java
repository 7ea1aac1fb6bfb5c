/*
 * Drives the forgotten-password screen through three outcomes. A known e-mail brings up the
 * confirmation dialog. A malformed address keeps the OK button hidden, and an unknown one shows a
 * banner with no dialog. With the backend stopped, the banner shows the connection error, and the
 * backend comes back when the try block closes.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotActivityTest {

    @Test
    public void recoveryOfAnAccountsEmailShowsTheConfirmation() throws Exception {
        String login = "forgot" + System.nanoTime();
        // The phone is +1646 plus 2000000 + nanoTime % 7000000. For example, nanoTime 123456789
        // gives 4456789 + 2000000 = 6456789, so the phone is +16466456789.
        Host.signUp(login, "+1646" + (2000000 + System.nanoTime() % 7000000));

        ForgotActivity activity = Robolectric.buildActivity(ForgotActivity.class).create().start().postCreate(null).resume().get();
        ((EditText) activity.findViewById(R.id.editTextMainId)).setText(login + "@example.com");
        View ok = activity.findViewById(R.id.buttonOk);
        assertEquals(View.VISIBLE, ok.getVisibility());
        // Sign-up leaves its own dialog as the latest one, so it is noted here and the wait below
        // looks for a newer dialog.
        AlertDialog signUpProgress = ShadowAlertDialog.getLatestAlertDialog();
        ok.performClick();
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != signUpProgress);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(Host.find(shadowOf(dialog).getView(), activity.getString(R.string.forgot_password_dialog_title1)));
    }

    @Test
    public void invalidOrUnknownEmailIsRefused() throws Exception {
        Host.backend();
        ForgotActivity activity = Robolectric.buildActivity(ForgotActivity.class).create().start().postCreate(null).resume().get();
        EditText email = activity.findViewById(R.id.editTextMainId);
        View ok = activity.findViewById(R.id.buttonOk);

        email.setText("nobody-at-example.com");
        // An address without "@" keeps OK hidden. A well-formed one shows it.
        assertEquals(View.INVISIBLE, ok.getVisibility());

        email.setText("nobody" + System.nanoTime() + "@example.com");
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        String message = "There is no Main account with this e-mail.";
        Host.await(() -> Host.banner(activity, message) != null);
        // A refusal comes only as a banner, so no alert dialog may have been shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void recoveryWithTheServerGoneShowsTheConnectionFailure() throws Exception {
        ForgotActivity activity = Robolectric.buildActivity(ForgotActivity.class).create().start().postCreate(null).resume().get();
        ((EditText) activity.findViewById(R.id.editTextMainId)).setText("nobody" + System.nanoTime() + "@example.com");
        // Closing the handle restarts the backend even if the wait fails, so later tests still
        // have a server.
        try (AutoCloseable down = Host.offline()) {
            activity.findViewById(R.id.buttonOk).performClick();
            Host.await(() -> Host.banner(activity, Host.NO_CONNECTION) != null);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
