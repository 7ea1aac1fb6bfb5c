/*
 * Checks the profile completeness screen. Its rows open the editor on the matching tab, or the
 * invite screen. The percentage changes after an edit once the screen is paused and resumed. The
 * other two tests check that the sign-in refusal and the connection failure each appear as a
 * banner.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProfileCompleteActivityTest {

    @Test
    public void showsTheCompletenessAndLinksToWhatIsMissing() throws Exception {
        Host.signUp("cmp" + System.nanoTime(), "+12025550143");
        ActivityController<ProfileCompleteActivity> controller = Robolectric.buildActivity(ProfileCompleteActivity.class).setup();
        ProfileCompleteActivity activity = controller.get();

        // Set to -1 first, so the assertion below proves the click itself set it to 0.
        MainProfileEditActivity.selectTabId = -1;
        activity.findViewById(R.id.layoutShowSocial).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainProfileEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, MainProfileEditActivity.selectTabId);
        MainProfileEditActivity editor = Robolectric.buildActivity(MainProfileEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.editTextNetworks)).setText("twitter https://twitter.com/cmp");
        editor.findViewById(R.id.textViewSave).performClick();
        Host.await(editor::isFinishing);

        // After the pause and resume, the screen must show 50% and the Social row must show the
        // orange checkmark, now that a network has been saved.
        controller.pause().resume();
        TextView percent = activity.findViewById(R.id.textViewPercent);
        Host.await(() -> percent.getText().toString().equals("50%"));
        assertEquals(R.mipmap.icon_checkmark_orange, shadowOf(((ImageView) activity.findViewById(R.id.imageViewSocial)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.layoutShowBusiness).performClick();
        // started() returns the class of the next started intent and consumes it.
        assertEquals(MainProfileEditActivity.class.getName(), started(activity));
        assertEquals(1, MainProfileEditActivity.selectTabId);

        activity.findViewById(R.id.layoutShowInvite).performClick();
        assertEquals(InviteActivity.class.getName(), started(activity));
    }

    @Test
    public void showsTheServersRefusalWhenNotSignedIn() throws Exception {
        // The backend is set up but nobody signs up, so the screen's request is refused.
        Host.backend();
        ProfileCompleteActivity activity = Robolectric.buildActivity(ProfileCompleteActivity.class).setup().get();

        Host.await(() -> Host.banner(activity, "Please sign in to Main first.") != null);
    }

    @Test
    public void showsTheConnectionFailureWithTheServerGone() throws Exception {
        // The server stays gone for the whole block, including the screen's setup.
        try (AutoCloseable down = Host.offline()) {
            ProfileCompleteActivity activity = Robolectric.buildActivity(ProfileCompleteActivity.class).setup().get();
            Host.await(() -> Host.banner(activity, Host.NO_CONNECTION) != null);
        }
    }

    private static String started(ProfileCompleteActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one. If
        // nothing was started it returns null, and the next line then throws a
        // NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }
}
