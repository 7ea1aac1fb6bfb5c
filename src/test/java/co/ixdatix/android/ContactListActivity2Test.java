/*
 * Checks the main contact list against a phone book of four rows, then checks its menu. In the
 * first test three people sign up, each on a device of their own. Bob shares his data with the
 * signed-in person, and the list then shows only the two contacts with numbers it can match or
 * show. Opening and sharing back with each member drops the unanswered count from 1 to 0. The
 * second test taps the five menu items in order and checks which screen each one starts.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import co.ixdatix.android.utils.ContactManager;
import co.ixdatix.android.utils.Preferences;
import co.ixdatix.stub.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivity2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last eight digits of nanoTime go on each login, so people signed up by different tests
     * on the shared backend don't clash. For example 1234567890123 % 100000000 gives "67890123".
     */
    private final String n = Long.toString(System.nanoTime() % 100000000);

    /**
     * Clears the statics the screens read, so each test starts from the same flags and with no
     * cached profile preferences.
     */
    @Before
    public void reset() {
        ContactListActivity2.isStart = false;
        ContactListActivity2.isSendWallet = false;
        CollectionProfileActivity.preferences = null;
    }

    @Test
    public void showsThePhonesContactsOpensOneSharesAndCountsUnansweredActivity() throws Exception {
        Map<String, ?> bob = Host.signUpOnOwnDevice("CLB" + n);
        Host.signUpOnOwnDevice("CLC" + n);
        // The signed-in device is signed up last, but Host.use below decides whose preferences are
        // active, not this order.
        Map<String, ?> me = Host.signUpOnOwnDevice("CLA" + n);
        JSONObject mine = Host.account("CLA" + n), his = Host.account("CLB" + n), cats = Host.account("CLC" + n);
        Host.use(bob);
        Preferences.getInstance(app).setShareType(mine.getString("Id"), "Social");
        AtomicBoolean shared = new AtomicBoolean(), asked = new AtomicBoolean();
        // Bob sends the signed-in person's data under their public key, then marks the share. Each
        // call is awaited before the next, so setShare runs only after sendData has completed.
        new ContactManager().sendData(app, mine.getString("publicKey"), mine.getString("Id"), Host.listener(shared));
        Host.await(shared::get);
        new ContactManager().setShare(app, mine.getString("Id"), Host.listener(asked));
        Host.await(asked::get);
        Host.use(me);
        // Reads what Bob shared while signed in as the other person.
        Host.readShared(his.getString("Id"));
        Host.PhoneBook.rows.clear();
        // Each row is {display name, number, contact id}. The fourth row has no number, and Pat
        // Doe's number belongs to no account.
        Host.PhoneBook.rows.add(new String[] {"Bob B", "+" + his.getString("Phone"), "1"});
        Host.PhoneBook.rows.add(new String[] {"Cat C", "+" + cats.getString("Phone"), "2"});
        Host.PhoneBook.rows.add(new String[] {"Pat Doe", "+16465550101", "3"});
        Host.PhoneBook.rows.add(new String[] {"No Number", null, "4"});
        Robolectric.setupContentProvider(Host.PhoneBook.class, ContactsContract.AUTHORITY);

        ContactListActivity2 activity = Host.mainScreen();
        ListView list = activity.findViewById(R.id.listViewContacts);
        // Three of the four rows appear: the row without a number is left out.
        Host.await(() -> list.getAdapter().getCount() == 3);
        // Members are listed under their backend names ("First<login> Last"), not the phone book's
        // names. Pat Doe keeps the phone book name.
        assertEquals(List.of("FirstCLB" + n + " Last", "FirstCLC" + n + " Last", "Pat Doe"), items(list));
        TextView count = activity.findViewById(R.id.textViewActivity);
        // One unanswered item: Bob's share, which has not been shared back yet.
        Host.await(() -> count.getText().toString().equals("Activity (1)"));

        BackendServer server = Host.backend();
        // Positions 1 (Cat) and 0 (Bob) are visited in that order, and each clicked position must
        // come back as the page number extra.
        for (int page : new int[] {1, 0}) {
            list.performItemClick(null, page, page);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(page, opened.getIntExtra("arg_page_number", -1));
            CollectionProfileActivity profileScreen = Robolectric.buildActivity(CollectionProfileActivity.class, opened).setup().get();
            // Runs the profile screen's queued loading so its name and id views are filled before
            // they are read.
            shadowOf(Looper.getMainLooper()).idle();
            String login = page == 1 ? "CLC" + n : "CLB" + n;
            assertEquals("First" + login + " Last", ((TextView) profileScreen.findViewById(R.id.textViewName)).getText().toString());
            assertTrue(((TextView) profileScreen.findViewById(R.id.textViewMainId)).getText().toString().endsWith(login));
            profileScreen.findViewById(R.id.textViewSocial).performClick();
            Host.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), app.getString(R.string.contact_list_dialog_share_ok)).performClick();
            // Sharing back is done once the backend's profile for that login holds the signed-in
            // person's Id.
            Host.await(() -> server.profileJson(login).contains(mine.optString("Id")));
        }
        // A fresh main screen has to recount, and answering Bob's share brings the count to 0.
        TextView countNow = Robolectric.buildActivity(ContactListActivity2.class).setup().get().findViewById(R.id.textViewActivity);
        Host.await(() -> countNow.getText().toString().equals("Activity (0)"));
    }

    @Test
    public void menuOpensWalletTravelIncognitoLanguageAndCompleteness() throws Exception {
        Host.backend();
        ContactListActivity2 activity = Robolectric.buildActivity(ContactListActivity2.class).setup().get();
        // Menu item i must open screens[i], so this order is the menu's order.
        List<Class<?>> screens = List.of(GlobalActivity.class, TravelActivity.class, IncognitoActivity.class, LanguageActivity.class, ProfileCompleteActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            assertTrue(shadowOf(activity).clickMenuItem(i));
            assertEquals(screens.get(i).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static List<String> items(ListView list) {
        List<String> names = new ArrayList<>();
        // Compares the adapter items through String.valueOf, so the test depends on each item's
        // toString giving the shown name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(String.valueOf(list.getAdapter().getItem(i)));
        return names;
    }
}
