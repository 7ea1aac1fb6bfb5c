package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import co.ixdatix.android.network.GetMainProfileQuery.BasicProfile;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.GetMainProfileQuery.PhoneModel;
import co.ixdatix.android.utils.ContactManager;
import co.ixdatix.android.utils.Preferences;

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

@RunWith(RobolectricTestRunner.class)
public class ContactListActivity2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String n = Long.toString(System.nanoTime() % 100000000);

    @Before
    public void reset() {
        ContactListActivity2.isStart = false;
        ContactListActivity2.isSendWallet = false;
        CollectionProfileActivity.preferences = null;
    }

    @Test
    public void showsContactsOpensOneMarksInvitedAndCountsActivity() throws Exception {
        Map<String, ?> bob = Host.signUpOnOwnDevice("CLB" + n);
        Map<String, ?> cat = Host.signUpOnOwnDevice("CLC" + n);
        Map<String, ?> me = Host.signUpOnOwnDevice("CLA" + n);
        JSONObject mine = Host.account("CLA" + n);
        for (Map<String, ?> other : List.of(bob, cat)) {
            Host.use(other);
            Preferences.getInstance(app).setShareType(mine.getString("Id"), "Social");
            AtomicBoolean done = new AtomicBoolean();
            new ContactManager().sendData(app, mine.getString("publicKey"), mine.getString("Id"), Host.listener(done));
            Host.await(done::get);
        }
        Host.use(bob);
        AtomicBoolean asked = new AtomicBoolean();
        new ContactManager().setShare(app, mine.getString("Id"), Host.listener(asked));
        Host.await(asked::get);
        Host.use(me);
        for (String login : List.of("CLB" + n, "CLC" + n)) {
            int before = Preferences.getInstance(app).getMyProfile().contacts.size();
            new ContactManager().getContact(app, Host.account(login).getString("Id"), null);
            Host.await(() -> Preferences.getInstance(app).getMyProfile().contacts.size() > before);
        }
        ContactModel profile = Preferences.getInstance(app).getMyProfile();
        ContactModel pat = new ContactModel();
        pat.id = "phone-pat-" + n;
        pat.firstname = "Pat";
        pat.lastname = "Doe";
        PhoneModel phone = new PhoneModel();
        phone.phone = "+16465550101";
        phone.type = "MOBILE";
        BasicProfile basic = new BasicProfile();
        basic.phones.add(phone);
        pat.updateBasicProfile(basic);
        profile.contacts.add(pat);
        Preferences.getInstance(app).setMyProfile(profile);
        ContactListActivity2.setInvited(new ArrayList<>(List.of(pat.id)));

        ContactListActivity2 activity = Robolectric.buildActivity(ContactListActivity2.class).setup().get();
        TextView count = activity.findViewById(R.id.textViewActivity);
        Host.await(() -> count.getText().toString().equals("Activity (3)"));
        ListView list = activity.findViewById(R.id.listViewContacts);
        assertEquals(List.of("FirstCLB" + n + " Last", "FirstCLC" + n + " Last", "Pat Doe - Invited"), items(list));

        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectionProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("arg_page_number", -1));
        CollectionProfileActivity profileScreen = Robolectric.buildActivity(CollectionProfileActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FirstCLC" + n + " Last", ((TextView) profileScreen.findViewById(R.id.textViewName)).getText().toString());
        assertTrue(((TextView) profileScreen.findViewById(R.id.textViewMainId)).getText().toString().endsWith("CLC" + n));
    }

    private static List<String> items(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(String.valueOf(list.getAdapter().getItem(i)));
        return names;
    }
}
