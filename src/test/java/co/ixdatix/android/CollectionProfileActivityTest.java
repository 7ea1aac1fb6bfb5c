/*
 * Robolectric tests of CollectionProfileActivity. The first test signs up, fills in an address and
 * a network through MainProfileEditActivity, then checks the own page's fields and the intents its
 * buttons start. The second sets up a contact who shared Social, opens that contact's page, shares
 * Social back through the confirm dialog, then reads the result as that contact. Accounts come
 * from the Host helpers and the BackendServer stub, and a clock-based suffix keeps their names
 * new.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectionProfileActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String n = Long.toString(System.nanoTime() % 100000000);

    @Before
    public void reset() {
        CollectionProfileActivity.preferences = null;
        ContactListActivity2.isStart = false;
        ContactListActivity2.isSendWallet = false;
        LoginActivity.flagNewFontSize = false;
    }

    @Test
    public void ownProfileShowsItsFieldsAndOpensCallSmsMailMapAndNetworkLinks() throws Exception {
        // A random phone number per run, checked later in the call and SMS intents.
        String phone = "+1646" + (2000000 + (int) (Math.random() * 7000000));
        Host.signUp("CPO" + n, phone);
        // The editor reads this static, so it is set before the editor is built.
        MainProfileEditActivity.selectTabId = 0;
        MainProfileEditActivity edit = Robolectric.buildActivity(MainProfileEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.editTextStreet1)).setText("350 5th Avenue");
        ((EditText) edit.findViewById(R.id.editTextCity)).setText("New York");
        ((EditText) edit.findViewById(R.id.editTextNetworks)).setText("twitter mainapp");
        edit.findViewById(R.id.textViewSave).performClick();
        // Saving finishes the editor, so waiting on isFinishing makes sure the profile is stored
        // before the page opens.
        Host.await(edit::isFinishing);
        // Granted so that the mobile button is expected to start a direct ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);

        // Page -1 on Social is the own profile.
        CollectionProfileActivity activity = Host.profilePage(-1, "Social");
        assertEquals("FirstCPO" + n + " Last", text(activity, R.id.textViewName));
        assertEquals("US NYC CPO" + n, text(activity, R.id.textViewMainId));
        assertEquals("Viewing Social", text(activity, R.id.textViewViewingType));
        // Only the start of the address is checked: the street line, then the city followed by a
        // comma.
        assertTrue(text(activity, R.id.textViewAddress).startsWith("350 5th Avenue\nNew York,"));

        activity.findViewById(R.id.imageButtonMobile).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());
        activity.findViewById(R.id.imageButtonSMS).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // For an SMS the number is the scheme-specific part of the data URI.
        assertEquals(phone, sms.getData().getSchemeSpecificPart());
        activity.findViewById(R.id.imageButtonEMail).performClick();
        // Mail is started through a chooser, so the real intent sits in EXTRA_INTENT with the
        // email address as its scheme-specific part.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("cpo" + n + "@example.com", mail.getData().getSchemeSpecificPart());
        activity.findViewById(R.id.imageButtonLocation).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        // The map query is the URL-encoded address, with spaces as %20, on geo:0,0.
        assertTrue(map.getData().toString().startsWith("geo:0,0?q=350%205th%20Avenue"));
        ((LinearLayout) activity.findViewById(R.id.layoutNetworks1)).getChildAt(0).performClick();
        // The first child of the networks row opens the link built from the network and handle
        // typed into the editor.
        assertEquals("http://twitter.com/mainapp", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void sharingSocialWithAContactSendsItEncryptedForThatContactsKey() throws Exception {
        Map<String, ?> bob = Host.signUpOnOwnDevice("CPB" + n);
        Map<String, ?> me = Host.signUpOnOwnDevice("CPA" + n);
        JSONObject mine = Host.account("CPA" + n), his = Host.account("CPB" + n);
        Host.use(bob);
        Preferences.getInstance(app).setShareType(mine.getString("Id"), "Social");
        AtomicBoolean shared = new AtomicBoolean();
        new ContactManager().sendData(app, mine.getString("publicKey"), mine.getString("Id"), Host.listener(shared));
        Host.await(shared::get);
        // The snapshot is taken after the share, so later Host.use(bob) restores it.
        bob = new HashMap<>(Host.prefs().getAll());
        Host.use(me);
        new ContactManager().getContact(app, his.getString("Id"), null);
        // As me: fetching bob's contact should add him as my only contact.
        Host.await(() -> Preferences.getInstance(app).getMyProfile().contacts.size() == 1);

        // Page 0 is that first and only contact.
        CollectionProfileActivity activity = Host.profilePage(0, "Social");
        assertEquals("FirstCPB" + n + " Last", text(activity, R.id.textViewName));
        assertEquals("US NYC CPB" + n, text(activity, R.id.textViewMainId));
        // Before sharing back, the status shown is Basic.
        assertEquals("Basic", text(activity, R.id.textViewStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonMobile).getVisibility());

        activity.findViewById(R.id.textViewSocial).performClick();
        // Tapping Social opens a confirm dialog, and Host.find locates its OK button by label
        // text.
        Host.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), app.getString(R.string.contact_list_dialog_share_ok)).performClick();
        BackendServer server = Host.backend();
        // The test polls the stub until bob's stored profile contains my id, which shows that the
        // share reached the server.
        Host.await(() -> server.profileJson("CPB" + n).contains(mine.optString("Id")));
        // The status then reads Social.
        assertEquals("Social", text(activity, R.id.textViewStatus));

        Host.use(bob);
        // As bob, reading my share gives my first name, exactly one profile and my Social email.
        ContactModel read = Host.readShared(mine.getString("Id"));
        assertEquals("FirstCPA" + n, read.firstname);
        assertEquals(1, read.profiles.size());
        assertEquals("cpa" + n + "@example.com", read.socialProfile().emails.get(0).email);
        // After that read, bob's first contact carries my first name.
        assertEquals("FirstCPA" + n, Preferences.getInstance(app).getMyProfile().contacts.get(0).firstname);
    }

    /**
     * Reads the text of the TextView with the given id on the activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
