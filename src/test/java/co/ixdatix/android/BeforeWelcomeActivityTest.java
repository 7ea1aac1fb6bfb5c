/*
 * Robolectric tests of the launch screen in both states. With no stored profile it shows Sign in
 * and Sign up, opens the matching screen for each, and stays open. With a stored profile it starts
 * the contact list and finishes itself. Both tests expect WatchdogService to be started.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import co.ixdatix.android.network.GetMainProfileQuery.BasicProfile;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.WatchdogService;
import co.ixdatix.android.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BeforeWelcomeActivityTest {

    @Test
    public void signedOutLaunchShowsIntroWithSignInAndSignUp() {
        BeforeWelcomeActivity activity = Robolectric.buildActivity(BeforeWelcomeActivity.class).setup().get();

        // The watchdog service is expected on every launch, signed in or not.
        assertEquals(WatchdogService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        TextView signIn = activity.findViewById(R.id.tv_in);
        TextView signUp = activity.findViewById(R.id.tv_up);
        assertEquals("Sign in", signIn.getText().toString());
        assertEquals("Sign up", signUp.getText().toString());

        ShadowActivity shadow = shadowOf(activity);
        signIn.performClick();
        // getNextStartedActivity consumes the intent it answers, so each check sees only the start
        // that followed its own click.
        assertEquals(SignInActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        signUp.performClick();
        Intent signUpScreen = shadow.getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUpScreen.getComponent().getClassName());
        // Opening sign-up does not finish this screen, so returning from sign-up lands here.
        assertFalse(activity.isFinishing());

        // Back from the sign-up screen returns here, and sign-up is not opened again
        shadow.receiveResult(signUpScreen, Activity.RESULT_CANCELED, null);
        // Null means that handling the canceled result started no activity at all.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void signedInLaunchOpensContactList() {
        ContactModel me = new ContactModel();
        me.main_name = "ANN";
        me.updateBasicProfile(new BasicProfile());
        // A profile with a main name and a basic profile, saved through Preferences, is what makes
        // this launch a signed-in one.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setMyProfile(me);

        // finish() in onCreate: Android goes straight to onDestroy, so only create() runs
        BeforeWelcomeActivity activity = Robolectric.buildActivity(BeforeWelcomeActivity.class).create().get();

        assertEquals(WatchdogService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Must be the contact list, the first activity started after the service.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactListActivity2.class.getName(), next.getComponent().getClassName());
        // isFinishing confirms that finish() was called during onCreate.
        assertTrue(activity.isFinishing());
    }
}
