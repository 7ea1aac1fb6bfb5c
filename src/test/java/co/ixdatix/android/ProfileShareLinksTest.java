/*
 * Checks sharing the own profile. The Twitter button opens a chooser for a send intent whose text
 * ends with a link under the server URL's "l/" path and whose stream equals
 * ContactListActivity2.shareImageUrl. This is checked first without a profile photo and then with
 * one. The Instagram button leads to a market page. Static fields and the Branch singleton are
 * reset before each test because they outlive a test in one process; tweet() opens the own page
 * and performs the Twitter share.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import co.ixdatix.android.utils.ContactManager;

import io.branch.referral.Branch;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileShareLinksTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String n = Long.toString(System.nanoTime() % 100000000);

    @Before
    public void reset() {
        // These static fields keep values from earlier tests in the same process, so each is
        // reset.
        CollectionProfileActivity.preferences = null;
        ContactListActivity2.isStart = false;
        ContactListActivity2.isSendWallet = false;
        ContactListActivity2.shareImageUrl = null;
        ContactListActivity2.tempBitmap = null;
        LoginActivity.flagNewFontSize = false;
    }

    // Branch's singleton outlives the test's Application (one process here runs many): the SDK's own reset, then the app's start again
    @Before
    public void freshBranch() throws Exception {
        // shutDown is not public, so it is reached by reflection and invoked as a static method
        // with a null receiver.
        Method shutDown = Branch.class.getDeclaredMethod("shutDown");
        shutDown.setAccessible(true);
        shutDown.invoke(null);
        // Runs the Application's onCreate again so the app starts Branch anew.
        app.onCreate();
    }

    @Test
    public void ownProfileSharesABranchLinkToTwitterWithoutAndWithAPhotoAndToInstagram() throws Exception {
        Host.signUp("PSL" + n, "+1646" + (2000000 + (int) (Math.random() * 7000000)));
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ActivityController<ContactListActivity2> main = Robolectric.buildActivity(ContactListActivity2.class).setup();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        tweet(main.get());

        AtomicBoolean avatarSet = new AtomicBoolean();
        // Sets a 40 by 40 profile image; the listener sets avatarSet when the call completes.
        ContactManager.setProfileImage(app, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), Host.listener(avatarSet));
        Host.await(avatarSet::get);
        // The main screen is paused and resumed, then the test waits until tempBitmap holds the
        // new photo before sharing again.
        main.pause().resume();
        Host.await(() -> ContactListActivity2.tempBitmap != null);
        CollectionProfileActivity profile = tweet(main.get());
        // The image URL used by the second share must answer HTTP 200.
        assertEquals(200, ((HttpURLConnection) new URL(ContactListActivity2.shareImageUrl).openConnection()).getResponseCode());

        ShadowActivity screen = shadowOf(profile);
        profile.findViewById(R.id.imageViewInstagram1).performClick();
        Host.await(() -> screen.peekNextStartedActivity() != null);
        // The Instagram button's started intent points to the market page for the Instagram
        // package.
        assertEquals("market://details?id=com.instagram.android", screen.getNextStartedActivity().getDataString());
    }

    // Opens the own page from the main screen and shares it on Twitter: a chooser for the tweet with the link and the picture
    private CollectionProfileActivity tweet(ContactListActivity2 main) {
        main.findViewById(R.id.textViewProfile).performClick();
        // Consumes the intent the profile button started, so it can be checked and used to build
        // the page.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CollectionProfileActivity.class.getName(), opened.getComponent().getClassName());
        CollectionProfileActivity profile = Robolectric.buildActivity(CollectionProfileActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity screen = shadowOf(profile);

        profile.findViewById(R.id.imageViewTW1).performClick();
        // The share starts its intent asynchronously. peek waits without consuming, and get then
        // takes the intent.
        Host.await(() -> screen.peekNextStartedActivity() != null);
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent tweet = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        String text = tweet.getStringExtra(Intent.EXTRA_TEXT);
        // The link is the last space-separated word of the text; for "See me X", it is "X".
        String link = text.substring(text.lastIndexOf(' ') + 1);
        assertTrue(text, link.startsWith(app.getString(R.string.server_url) + "l/"));
        // The shared stream must be the URI stored in shareImageUrl.
        assertEquals(ContactListActivity2.shareImageUrl, tweet.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString());
        return profile;
    }
}
