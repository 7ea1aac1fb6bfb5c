/*
 * Robolectric tests for MyFirebaseMessagingService that feed it FCM data messages and check what
 * the app does in response: answering shares, filling the open main screen, writing phone-book
 * rows, posting notifications with share actions, setting the badge count and sending the device
 * token to the backend. Messages are built by message, whose "message" field holds the event JSON
 * with a Type (0 in the request tests, 1 in the share tests) and an Info object. The tests switch
 * between signed-in users by saving, clearing and restoring the "main_prefs" file, and they read
 * the server side through Host.backend().profileJson. reset runs before each test so the counter,
 * the top task and the phone book always start the same.
 */
package co.ixdatix.android.network.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import co.ixdatix.android.ActivityActivity;
import co.ixdatix.android.CollectionProfileActivity;
import co.ixdatix.android.ContactListActivity2;
import co.ixdatix.android.Host;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.WatchdogServiceTest;
import co.ixdatix.android.utils.ContactManager;
import co.ixdatix.android.utils.Preferences;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchdogServiceTest.TextToast.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);

    @Before
    public void reset() {
        // cntNotification is static, so without this reset it would carry over between tests in
        // the same JVM.
        MyFirebaseMessagingService.cntNotification = 0;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ContactListActivity2.class);
        // By default ContactListActivity2 of this app is the top task; the toast checked in the
        // request test relies on the app being in front.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        Host.PhoneBook.rows.clear();
        // Rows are cleared before the provider is registered for the ContactsContract authority.
        // Phone-book reads and writes then go to Host.PhoneBook.rows, which starts empty.
        Robolectric.setupContentProvider(Host.PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void aShareEventRefreshesTheContactAndAnswersIt() throws Exception {
        // nanoTime makes each login unique, since the backend refuses a Main ID that is already
        // taken and keeps its accounts for as long as it runs.
        long n = System.nanoTime();
        String bId = profile(Host.signUp("fmb" + n, "+12025550148")).getString("Id");
        String bKey = Preferences.getInstance(app).getMyProfile().publicKey;
        // A copy of the preferences as they stand after B's sign-up; restoring it later makes the
        // app B again.
        Map<String, ?> bState = new HashMap<>(prefs.getAll());

        // Clearing first lets A sign up on the same app as a fresh user.
        prefs.edit().clear().commit();
        String aMainId = Host.signUp("fma" + n, "+12025550149");
        String aId = profile(aMainId).getString("Id");
        // A shares its Social profile with B, using B's public key. The flag lets Host.await wait
        // for onComplete, and onError fails the test.
        Preferences.getInstance(app).setShareType(bId, "Social");
        boolean[] shared = {false};
        new ContactManager().sendData(app, bKey, bId, new ContactManager.ContactManagerListener() {
            public void onComplete() { shared[0] = true; }
            public void onError(String message) { throw new AssertionError(message); }
        });
        Host.await(() -> shared[0]);

        // From here the app is B again, and B will answer A with Business.
        restore(bState);
        Preferences.getInstance(app).setShareType(aId, "Business");
        ContactListActivity2 main = Robolectric.buildActivity(ContactListActivity2.class).setup().get();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A Type 1 push from A makes B refresh A as a contact and answer it. On the backend, B
        // shows up in A's contacts only once B has shared data with A, and that is what the wait
        // below looks for.
        service.onMessageReceived(message("{\"Type\":1,\"Info\":{\"From\":\"" + aId + "\"}}"));

        Host.await(() -> contactIds(aMainId).contains(bId));
        ListView list = main.findViewById(co.ixdatix.android.R.id.listViewContacts);
        // The open main screen lists exactly one contact, A, under the name the backend holds for
        // A's account.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Firstfma" + n + " Last", list.getAdapter().getItem(0));
        ContactModel contact = Preferences.getInstance(app).getMyProfile().contacts.get(0);
        assertEquals(aId, contact.id);
        // A's stored contact carries a Social profile because A shared Social.
        assertTrue(contact.socialProfile() != null);

        // A share request from A, who is now a known contact. Its first action opens A's profile
        // in CollectionProfileActivity with the type A shared, and each of the other two actions
        // carries its own title as ShareType.
        service.onMessageReceived(message("{\"Type\":0,\"Info\":{\"From\":\"" + aId + "\",\"Name\":\"Ann\"}}"));
        Intent open = shadowOf(notification().actions[0].actionIntent).getSavedIntent();
        assertEquals(CollectionProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Social", open.getStringExtra("ShareType"));
        assertEquals(aId, open.getStringExtra("arg_page_id"));
        for (int i = 1; i < 3; i++)
            assertEquals(notification().actions[i].title.toString(),
                    shadowOf(notification().actions[i].actionIntent).getSavedIntent().getStringExtra("ShareType"));
    }

    @Test
    public void aSharePushFromSomeoneNotYetListedShowsOnTheOpenMainScreen() throws Exception {
        long n = System.nanoTime();
        String aId = sharedSocialWithMe("fmn" + n);
        ContactListActivity2 main = Robolectric.buildActivity(ContactListActivity2.class).setup().get();

        // The push alone must bring A onto the main screen that was opened before it; Host.await
        // waits until the list fills.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message("{\"Type\":1,\"Info\":{\"From\":\"" + aId + "\"}}"));
        ListView list = main.findViewById(co.ixdatix.android.R.id.listViewContacts);
        Host.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Firstfmn" + n + " Last", list.getAdapter().getItem(0));
    }

    @Test
    public void aShareRequestPushPutsTheContactsOnMainInThePhoneBookOnceEach() throws Exception {
        long n = System.nanoTime();
        String aId = sharedSocialWithMe("fmp" + n);
        Host.readShared(aId);
        // The backend stores phones as digits without "+", so "+" is added to compare with the
        // phone-book row.
        String phone = "+" + Host.account("fmp" + n).getString("Phone");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // Two identical pushes. After each one the phone book must hold exactly one row, so the
        // second push adds no duplicate; rows are compared as name|number|email, leaving out index
        // 2.
        for (int push = 0; push < 2; push++) {
            service.onMessageReceived(message("{\"Type\":0,\"Info\":{\"From\":\"" + aId + "\",\"Name\":\"Ann\"}}"));
            assertEquals(List.of("Firstfmp" + n + " Last, via Main|" + phone + "|fmp" + n + "@example.com"),
                    Host.PhoneBook.rows.stream().map(row -> row[0] + "|" + row[1] + "|" + row[3]).collect(Collectors.toList()));
        }
    }

    @Test
    public void aShareRequestShowsANotificationWithShareActionsAndSetsTheBadge() throws Exception {
        Host.signUp("fmr" + System.nanoTime(), "+12025550150");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // "someone-else" matches no account, yet the request is still shown. Idling the main
        // looper runs work posted there before the checks.
        service.onMessageReceived(message("{\"Type\":0,\"Info\":{\"From\":\"someone-else\",\"Name\":\"Ann\"}}"));
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = notification();
        assertEquals("Ann wants to share profile with you", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(3, notification.actions.length);
        String[] titles = {"Social", "Business", "Basic"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], notification.actions[i].title.toString());
            assertEquals(ActivityActivity.class.getName(),
                    shadowOf(notification.actions[i].actionIntent).getSavedIntent().getComponent().getClassName());
        }
        // The badge count is both saved under badge_count and sent as the latest broadcast, a
        // BADGE_COUNT_UPDATE with the same count.
        assertEquals(1, prefs.getInt("badge_count", 0));
        Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        // The app is in front, as set in reset, so the title is also shown as a toast.
        assertEquals("Ann wants to share profile with you", ShadowToast.getTextOfLatestToast());

        // A request whose Options hold Hide=True adds no notification and leaves the badge at 1.
        service.onMessageReceived(message("{\"Type\":0,\"Info\":{\"From\":\"x\",\"Name\":\"Bob\",\"Options\":\"Hide=True\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertEquals(1, prefs.getInt("badge_count", 0));
    }

    @Test
    public void aPushCarryingOnlyTheEventIsShown() throws Exception {
        Host.signUp("fmo" + System.nanoTime(), "+12025550152");
        // Only the "message" key is set, without the FCM keys or the "title" that message adds,
        // and the notification must still appear.
        Bundle bundle = new Bundle();
        bundle.putString("message", "{\"Type\":0,\"Info\":{\"From\":\"someone-else\",\"Name\":\"Ann\"}}");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));

        assertEquals("Ann wants to share profile with you", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void aNewTokenGoesToTheServer() throws Exception {
        String mainId = Host.signUp("fmt" + System.nanoTime(), "+12025550151");
        String token = "token-" + System.nanoTime();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(token);

        // Waits until the backend holds the token, which the profile returns as DeviceToken.
        Host.await(() -> token.equals(profile(mainId).optString("DeviceToken")));
    }

    // A person on Main signs up on a device of their own and shares Social with the person this app is signed in as next
    private String sharedSocialWithMe(String login) throws Exception {
        // "me"+login signs up first, and its saved state is kept in mine so the test can switch
        // back at the end.
        Map<String, ?> mine = Host.signUpOnOwnDevice("me" + login);
        Host.signUpOnOwnDevice(login);
        JSONObject me = Host.account("me" + login);
        Preferences.getInstance(app).setShareType(me.getString("Id"), "Social");
        AtomicBoolean shared = new AtomicBoolean();
        // The second user shares Social with the first, using the first user's public key and id
        // as the backend holds them.
        new ContactManager().sendData(app, me.getString("publicKey"), me.getString("Id"), Host.listener(shared));
        Host.await(shared::get);
        // The app becomes the first user again, so the caller sees a share that came from someone
        // else.
        Host.use(mine);
        return Host.account(login).getString("Id");
    }

    // As FCM delivers a data message: its own keys, then the app's ("title", and the event as JSON under "message")
    private static RemoteMessage message(String json) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234567890");
        // nanoTime gives each message a distinct id.
        bundle.putString("google.message_id", "0:" + System.nanoTime());
        bundle.putLong("google.sent_time", System.currentTimeMillis());
        bundle.putString("collapse_key", "co.ixdatix.android");
        bundle.putString("title", "Main");
        bundle.putString("message", json);
        return new RemoteMessage(bundle);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        // Asserting exactly one notification also catches a push that posted a second one.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private void restore(Map<String, ?> state) {
        // Clearing first drops keys written since the snapshot was taken. Only String, Boolean and
        // Integer values are written back, so a Long, Float or string-set value in the snapshot is
        // lost; commit writes before the next step reads the file.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, ?> e : state.entrySet()) {
            if (e.getValue() instanceof String) editor.putString(e.getKey(), (String) e.getValue());
            else if (e.getValue() instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) e.getValue());
            else if (e.getValue() instanceof Integer) editor.putInt(e.getKey(), (Integer) e.getValue());
        }
        editor.commit();
    }

    private static JSONObject profile(String mainId) {
        try {
            // Any exception becomes an AssertionError, so profile can be called inside Host.await
            // lambdas, which declare no checked exceptions.
            return new JSONObject(Host.backend().profileJson(mainId));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String contactIds(String mainId) {
        // The contacts array is turned into text, so contains on the result is a substring search.
        // The result is "" when the profile has no contacts array.
        JSONArray contacts = profile(mainId).optJSONArray("contacts");
        return contacts == null ? "" : contacts.toString();
    }
}
