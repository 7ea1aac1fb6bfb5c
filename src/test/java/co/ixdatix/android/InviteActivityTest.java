/*
 * Exercises inviting phone contacts to Main by SMS, from the invite list and from a contact's own
 * page, plus the cases where nothing goes out. Before each test a fake phone book with three rows
 * is registered as the contacts provider. signedInWithPhoneContacts then signs up Zed and a fresh
 * login, and waits for the main screen to list three entries. Each test picks contacts, confirms
 * the dialog by its "Send" button, and compares the backend's recorded SMS against a count taken
 * beforehand. names() turns the main and invite lists into strings so both can be checked.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.utils.Preferences;
import co.ixdatix.stub.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Last eight digits of nanoTime, appended to logins so repeated runs against the same backend
     * don't collide; for example, nanoTime 123456789012 gives "56789012".
     */
    private final String n = Long.toString(System.nanoTime() % 100000000);
    /**
     * Random seven-digit local parts run from 2000000 up to 8999999, so Pat's number falls between
     * "+16462000000" and "+16468999999"; tests find their SMS by these numbers among everything
     * the backend has recorded.
     */
    private final String pat = "+1646" + (2000000 + (int) (Math.random() * 7000000));
    private final String quinn = "+1718" + (2000000 + (int) (Math.random() * 7000000));
    private final String zed = "+1917" + (2000000 + (int) (Math.random() * 7000000));

    @Before
    public void phoneBook() {
        // These static flags on the main screen outlive a test in one process, so they are cleared
        // before each test.
        ContactListActivity2.isStart = false;
        ContactListActivity2.isSendWallet = false;
        // rows is static, so clearing it drops rows an earlier test added, such as the nameless
        // one. Each row holds a name, a number and an id.
        Host.PhoneBook.rows.clear();
        Host.PhoneBook.rows.add(new String[] {"Pat Doe", pat, "1"});
        Host.PhoneBook.rows.add(new String[] {"Quinn Roe", quinn, "2"});
        Host.PhoneBook.rows.add(new String[] {"Zed Poe", zed, "3"});
        // Registers the fake phone book under the contacts authority, so the app's contacts
        // queries read these rows.
        Robolectric.setupContentProvider(Host.PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void invitesTheChosenPhoneContactsBySmsAndMarksThemInvited() throws Exception {
        ContactListActivity2 main = signedInWithPhoneContacts("IVA" + n);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        ListView list = invite.findViewById(R.id.listViewContacts);
        // The invite list puts section letters as plain items before each group. Zed, who signed
        // up in signedInWithPhoneContacts, is not offered.
        assertEquals(List.of("P", "Pat Doe", "Q", "Quinn Roe"), names(list));

        // Position 1 is Pat Doe, just after the "P" header.
        list.performItemClick(null, 1, 1);
        assertEquals("Pat Doe", ((TextView) invite.findViewById(R.id.textViewNames)).getText().toString());
        invite.findViewById(R.id.textViewSend).performClick();
        // The confirmation dialog's button is found by its text inside the dialog's window.
        Host.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Send").performClick();
        Host.await(invite::isFinishing);

        List<BackendServer.Sms> sent = Host.backend().sentSms();
        // The last recorded SMS is taken as the one just sent, because the list is read right
        // after the invite screen finishes.
        BackendServer.Sms sms = sent.get(sent.size() - 1);
        assertEquals(pat, sms.phone);
        assertTrue(sms.message.contains(app.getString(R.string.server_url)));
        assertTrue(sent.stream().noneMatch(s -> s.phone.equals(quinn)));
        ListView contacts = main.findViewById(R.id.listViewContacts);
        // After the send, the main list marks Pat with " - Invited". The third entry is Zed under
        // the name the backend gives his sign-up.
        assertEquals(List.of("Pat Doe - Invited", "Quinn Roe", "FirstZ" + n + " Last"), names(contacts));
        InviteActivity again = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // A fresh invite screen no longer offers Pat, leaving only Quinn and his header.
        assertEquals(List.of("Q", "Quinn Roe"), names(again.findViewById(R.id.listViewContacts)));
    }

    @Test
    public void invitesAPhoneContactFromTheirPageAndMarksThemInvited() throws Exception {
        ContactListActivity2 main = signedInWithPhoneContacts("IVC" + n);
        ListView contacts = main.findViewById(R.id.listViewContacts);
        // Position 0 on the main screen is Pat Doe.
        CollectionProfileActivity page = page(main, 0);
        TextView invite = page.findViewById(R.id.textViewInvite);
        assertEquals(app.getString(R.string.profile_invite_to_main), invite.getText().toString());

        BackendServer server = Host.backend();
        // The count is taken first, so only SMS caused by this click are compared below.
        int before = server.sentSms().size();
        invite.performClick();
        Host.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Send").performClick();
        // The button's text switches to the invited string once the send has gone through.
        Host.await(() -> app.getString(R.string.profile_invited).contentEquals(invite.getText()));

        List<BackendServer.Sms> sent = server.sentSms();
        // Exactly one SMS went out from this click, and it went to Pat.
        assertEquals(List.of(pat), sent.subList(before, sent.size()).stream().map(s -> s.phone).collect(Collectors.toList()));
        assertEquals(List.of("Pat Doe - Invited", "Quinn Roe", "FirstZ" + n + " Last"), names(contacts));
        assertEquals(List.of("Q", "Quinn Roe"), names(Robolectric.buildActivity(InviteActivity.class).setup().get().findViewById(R.id.listViewContacts)));
    }

    @Test
    public void nothingChosenSendsNothingAndARefusalIsShownWithoutMarks() throws Exception {
        ContactListActivity2 main = signedInWithPhoneContacts("IVB" + n);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        int before = Host.backend().sentSms().size();
        invite.findViewById(R.id.textViewSend).performClick();
        // With nothing picked, the dialog still opens, but confirming it sends nothing.
        Host.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Send").performClick();
        assertEquals(before, Host.backend().sentSms().size());

        // Blank token and cookies make the next request come back with the sign-in refusal.
        Preferences.getInstance(app).setToken("");
        Preferences.getInstance(app).setCookies("");
        ((ListView) invite.findViewById(R.id.listViewContacts)).performItemClick(null, 3, 3);
        // The click above picked position 3, which is Quinn Roe.
        invite.findViewById(R.id.textViewSend).performClick();
        Host.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Send").performClick();
        Host.await(invite::isFinishing);
        // The refusal shows as a banner on the invite screen, which still finishes.
        assertNotNull(Host.banner(invite, "Please sign in to Main first."));
        CollectionProfileActivity page = page(main, 0);
        page.findViewById(R.id.textViewInvite).performClick();
        Host.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Send").performClick();
        Host.await(() -> Host.banner(page, "Please sign in to Main first.") != null);
        // After a refusal, the page's invite button keeps its uninvited text.
        assertEquals(app.getString(R.string.profile_invite_to_main), ((TextView) page.findViewById(R.id.textViewInvite)).getText().toString());
        assertEquals(before, Host.backend().sentSms().size());
        // Nobody carries the " - Invited" mark, since no send succeeded.
        assertEquals(List.of("Pat Doe", "Quinn Roe", "FirstZ" + n + " Last"), names(main.findViewById(R.id.listViewContacts)));
    }

    @Test
    public void anInvitationWithTheServerGoneShowsTheConnectionFailureWithoutMarks() throws Exception {
        ContactListActivity2 main = signedInWithPhoneContacts("IVD" + n);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        ((ListView) invite.findViewById(R.id.listViewContacts)).performItemClick(null, 1, 1);
        // Pat, at position 1, was picked on the line above.
        invite.findViewById(R.id.textViewSend).performClick();
        // Only the confirmation and the wait run inside the try block, so the screen's own loading
        // at setup is unaffected.
        try (AutoCloseable down = Host.offline()) {
            Host.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Send").performClick();
            Host.await(invite::isFinishing);
        }
        assertNotNull(Host.banner(invite, Host.NO_CONNECTION));
        assertEquals(List.of("Pat Doe", "Quinn Roe", "FirstZ" + n + " Last"), names(main.findViewById(R.id.listViewContacts)));
    }

    @Test
    public void aPhoneContactSavedWithoutANameIsOfferedAndInvited() throws Exception {
        // A fourth number with a 347 prefix, drawn from the same 2000000 to 8999999 range.
        String nameless = "+1347" + (2000000 + (int) (Math.random() * 7000000));
        // Inserted at index 0 with an empty name, so it becomes the first phone book row.
        Host.PhoneBook.rows.add(0, new String[] {"", nameless, "4"});
        // This test signs up without Zed, so none of the four contacts is on Main and the wait
        // below is for 4 entries.
        Host.signUp("IVD" + n, "+1212" + (2000000 + (int) (Math.random() * 7000000)));
        ListView contacts = Host.mainScreen().findViewById(R.id.listViewContacts);
        Host.await(() -> contacts.getAdapter().getCount() == 4);

        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        ListView list = invite.findViewById(R.id.listViewContacts);
        // The nameless contact comes first as an empty entry with no header. Zed is offered here,
        // with his "Z" header.
        assertEquals(List.of("", "P", "Pat Doe", "Q", "Quinn Roe", "Z", "Zed Poe"), names(list));
        list.performItemClick(null, 0, 0);
        invite.findViewById(R.id.textViewSend).performClick();
        Host.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Send").performClick();
        Host.await(invite::isFinishing);
        List<BackendServer.Sms> sent = Host.backend().sentSms();
        assertEquals(nameless, sent.get(sent.size() - 1).phone);
    }

    // Zed is on Main; signs up, and the main screen that the app opens sends the phone's contacts (ImportContactsCommand)
    // and keeps them
    private ContactListActivity2 signedInWithPhoneContacts(String login) throws Exception {
        // Zed signs up before the caller's login, so he is already a member when the second
        // sign-up's main screen sends the phone book.
        Host.signUp("Z" + n, zed);
        Host.signUp(login, "+1212" + (2000000 + (int) (Math.random() * 7000000)));
        ContactListActivity2 main = Host.mainScreen();
        ListView contacts = main.findViewById(R.id.listViewContacts);
        // Waits for all three phone book rows to be listed before the test acts.
        Host.await(() -> contacts.getAdapter().getCount() == 3);
        return main;
    }

    // The contact's page as the main screen opens it when the contact is tapped
    private static CollectionProfileActivity page(ContactListActivity2 main, int position) {
        ((ListView) main.findViewById(R.id.listViewContacts)).performItemClick(null, position, position);
        // Cleared so that a value left by an earlier page or test does not carry over into this
        // one.
        CollectionProfileActivity.preferences = null;
        // Builds the page from the intent the main screen started on the click, just as the system
        // would.
        CollectionProfileActivity page = Robolectric.buildActivity(CollectionProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs queued main-thread work, so the page's loading is handled before the page is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Contacts become "first last" trimmed: an empty first name leaves only the last name, and an
     * entry with both names empty gives "". Any other item, such as a section letter, goes through
     * String.valueOf.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof ContactModel ? (((ContactModel) item).firstname + " " + ((ContactModel) item).lastname).trim() : String.valueOf(item));
        }
        return names;
    }
}
