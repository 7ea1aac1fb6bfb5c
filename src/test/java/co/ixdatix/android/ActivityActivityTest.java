/*
 * Robolectric tests of ActivityActivity's request list. The first test builds a scene from the
 * Host helpers and a BackendServer stub. Three accounts sign up, each with its own saved
 * preferences, which Host.use swaps in to act as that user. Two of them share Social with the "me"
 * account, which adds the bob account as a contact. The test then checks the request row, sharing
 * back from it, the main screen's activity counter, opening the sender's page and what bob reads
 * back. The other two tests check an empty feed after a font-size change and a refused feed.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.utils.ContactManager;
import co.ixdatix.android.utils.Preferences;
import co.ixdatix.stub.BackendServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A clock-based suffix keeps each run's account names new.
     */
    private final String n = Long.toString(System.nanoTime() % 100000000);

    @Before
    public void reset() {
        CollectionProfileActivity.preferences = null;
        ContactListActivity2.tempBitmap = null;
        ContactListActivity2.isStart = false;
        ContactListActivity2.isSendWallet = false;
        LoginActivity.flagNewFontSize = false;
    }

    @Test
    public void requestListedWithAvatarAnsweredBySharingBackAndMarkedRead() throws Exception {
        Map<String, ?> bob = Host.signUpOnOwnDevice("AAB" + n);
        AtomicBoolean pictured = new AtomicBoolean();
        // Host.listener is handed the flag that Host.await then polls until the upload completes.
        ContactManager.setProfileImage(app, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), Host.listener(pictured));
        Host.await(pictured::get);
        // The snapshot is taken after the upload, so a later Host.use(bob) restores preferences
        // that include the picture.
        bob = new HashMap<>(Host.prefs().getAll());
        Map<String, ?> cat = Host.signUpOnOwnDevice("AAC" + n);
        Map<String, ?> me = Host.signUpOnOwnDevice("AAA" + n);
        // The accounts' JSON supplies the ids and public keys used below.
        JSONObject mine = Host.account("AAA" + n), his = Host.account("AAB" + n);

        Host.use(bob);
        Preferences.getInstance(app).setShareType(mine.getString("Id"), "Social");
        AtomicBoolean shared = new AtomicBoolean(), asked = new AtomicBoolean();
        // As bob: choose Social for "me", send his data under my public key, then record the
        // share.
        new ContactManager().sendData(app, mine.getString("publicKey"), mine.getString("Id"), Host.listener(shared));
        Host.await(shared::get);
        new ContactManager().setShare(app, mine.getString("Id"), Host.listener(asked));
        Host.await(asked::get);
        Host.use(me);
        // As me: fetching bob's contact should add him to my stored profile. The snapshot after
        // the wait keeps that state for later Host.use(me).
        new ContactManager().getContact(app, his.getString("Id"), null);
        Host.await(() -> Preferences.getInstance(app).getMyProfile().contacts.size() == 1);
        me = new HashMap<>(Host.prefs().getAll());
        // The cat account also shares Social with me, yet the list below is expected to hold one
        // row, bob's.
        Host.use(cat);
        Preferences.getInstance(app).setShareType(mine.getString("Id"), "Social");
        AtomicBoolean catShared = new AtomicBoolean();
        new ContactManager().sendData(app, mine.getString("publicKey"), mine.getString("Id"), Host.listener(catShared));
        Host.await(catShared::get);
        Host.use(me);

        ActivityActivity activity = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listViewRequests);
        // The adapter is set once the feed loads, so the test polls for it with exactly one row.
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("FirstAAB" + n + " Last", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("US NYC AAB" + n, ((TextView) row.findViewById(R.id.textViewLocation)).getText().toString());
        // The picture bob uploaded must reach the avatar cache at width 200 for the Social type.
        Host.await(() -> Host.avatar("AAB" + n, "Social", "200") != null);

        BackendServer server = Host.backend();
        Host.readShared(Host.account("AAC" + n).getString("Id"));
        // The row's Social button shares my profile back, and the test polls the stub until bob's
        // stored profile contains my id.
        row.findViewById(R.id.layoutSocial).performClick();
        Host.await(() -> server.profileJson("AAB" + n).contains(mine.optString("Id")));
        // After cat's share is read and bob is shared back, my profile holds two contacts.
        assertEquals(2, Preferences.getInstance(app).getMyProfile().contacts.size());
        ContactListActivity2 main = Robolectric.buildActivity(ContactListActivity2.class).setup().get();
        TextView count = main.findViewById(R.id.textViewActivity);
        // The main screen's counter must fall to "Activity (0)".
        Host.await(() -> count.getText().toString().equals("Activity (0)"));

        // Clicking the row opens the sender's page. Other started activities are skipped until
        // CollectionProfileActivity, which is expected at page 0.
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        while (opened != null && !opened.getComponent().getClassName().equals(CollectionProfileActivity.class.getName()))
            opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(0, opened.getIntExtra("arg_page_number", -1));
        CollectionProfileActivity page = Robolectric.buildActivity(CollectionProfileActivity.class, opened).setup().get();
        // Waits until that page shows a photo.
        Host.await(() -> Host.photo(page) != null);

        Host.use(bob);
        ContactModel read = Host.readShared(mine.getString("Id"));
        assertEquals("FirstAAA" + n, read.firstname);
        assertEquals(1, read.profiles.size());
        assertEquals("aaa" + n + "@example.com", read.socialProfile().emails.get(0).email);
    }

    @Test
    public void afterAFontSizeChangeTheFeedStillLoadsAndBackCloses() throws Exception {
        // A random local number gives each run a phone number not used before.
        Host.signUp("AAD" + n, "+1212" + (2000000 + (int) (Math.random() * 7000000)));
        // Clicking font3 in LanguageActivity changes the font size before the feed is opened.
        Robolectric.buildActivity(LanguageActivity.class).setup().get().findViewById(R.id.font3).performClick();

        ActivityActivity activity = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listViewRequests);
        Host.await(() -> list.getAdapter() != null);
        // A new account has no requests, so the adapter is set but empty.
        assertEquals(0, list.getAdapter().getCount());
        activity.findViewById(R.id.imageViewBack1).performClick();
        // The back button must finish the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedFeedShowsTheServersMessageAndListsNothing() throws Exception {
        // Only the stub backend is started, with no account signed in.
        Host.backend();
        ActivityActivity activity = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        // The server's refusal text is shown as a banner.
        Host.await(() -> Host.banner(activity, "Please sign in to Main first.") != null);
        // No adapter is set at all, not even an empty one.
        assertNull(((ListView) activity.findViewById(R.id.listViewRequests)).getAdapter());
    }
}
