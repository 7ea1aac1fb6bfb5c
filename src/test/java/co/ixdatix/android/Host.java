package co.ixdatix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.ixdatix.android.network.GetCitiesQuery.GetCitiesQueryResponse;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.utils.ContactManager;
import co.ixdatix.android.utils.Preferences;

import co.ixdatix.stub.BackendServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// Test support: the backend stand-in at the app's server setting, and the main looper run until the app's background
// work (AsyncTasks, Retrofit calls) has answered.
public final class Host {

    /**
     * One server for the whole JVM, shared by every test and started on first use.
     */
    private static BackendServer backend;

    /**
     * synchronized, so two first calls cannot start two servers on the same port.
     */
    public static synchronized BackendServer backend() throws IOException {
        if (backend == null) {
            String server = RuntimeEnvironment.getApplication().getString(R.string.server_url);
            // The port comes from the app's own server_url, so the app's requests reach this
            // server.
            backend = new BackendServer(Uri.parse(server).getPort());
            backend.start();
        }
        return backend;
    }

    /** What the app reports of a call while the stand-in is down (the connection's own error). */
    public static final String NO_CONNECTION = "Connection refused";

    /** Takes the backend stand-in down, as a lost connection would, until the returned handle is closed. */
    public static AutoCloseable offline() throws IOException {
        // backend() first makes sure the server exists, so offline() also works as a test's first
        // call.
        backend().stop();
        // Closing the handle restarts the same instance, which keeps its accounts.
        return backend::start;
    }

    /** Signs a new person up through SetMainIdActivity (the end of sign-up) in New York; leaves the app signed in. */
    public static String signUp(String login, String phone) throws IOException {
        // The server must be up before the sign-up screen sends anything.
        backend();
        // These static fields carry what the earlier sign-up screens would have collected.
        LoginActivity.firstName = "First" + login;
        LoginActivity.lastName = "Last";
        // ForgotActivityTest relies on this address: the lower-cased login at example.com.
        LoginActivity.email = login.toLowerCase() + "@example.com";
        LoginActivity.password = "secret1";
        LoginActivity.phone = phone;
        GetCitiesQueryResponse city = new GetCitiesQueryResponse();
        city.LocationId = "5128581";
        city.CountryCode = "US";
        city.CityCode = "NYC";
        city.CityName = "New York";
        SetMainIdActivity.selectedCity = city;

        SetMainIdActivity activity = Robolectric.buildActivity(SetMainIdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextMainId)).setText(login);
        activity.findViewById(R.id.buttonDone).performClick();
        // Sign-up is done when the screen finishes itself.
        await(activity::isFinishing);
        // The main id from the city's country and city codes and the upper-cased login, e.g.
        // "inc42" gives "US NYC INC42".
        return "US NYC " + login.toUpperCase();
    }

    /** The main screen as the app last started it (sign-up and sign-in open it with "is_start"). */
    public static ContactListActivity2 mainScreen() {
        // Drains every started intent and keeps the last one for the main screen, so earlier
        // starts do not leak into later checks.
        Intent intent, last = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ContactListActivity2.class.getName())) last = intent;
        return Robolectric.buildActivity(ContactListActivity2.class, last).setup().get();
    }

    public static void await(BooleanSupplier done) {
        // Gives up after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("the app did not get there in time");
            // Idling runs results that background threads posted to the main looper. The sleep
            // gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle, so work posted as the condition became true runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the progress the screen showed is gone: the call it waited on has answered. */
    public static void awaitProgressGone() {
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The TextView showing this text under view (a screen's banner, a dialog's button), or null. */
    public static TextView find(View view, String text) {
        // Depth-first in child order; the first TextView whose characters match is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The app's cached avatar, or null while there is none or the app is still writing it (a partial file). */
    public static Bitmap avatar(String userId, String type, String size) {
        try {
            return Preferences.getInstance(RuntimeEnvironment.getApplication()).getAvatar(userId, type, size, size);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The banner (BaseActivity.showNotification) showing this text on the activity's screen, or null. */
    public static TextView banner(Activity activity, String text) {
        return find(activity.findViewById(android.R.id.content), text);
    }

    /** A profile page (CollectionProfileActivity) as the app opens it: page -1 is the person's own, in that profile type. */
    public static CollectionProfileActivity profilePage(int page, String profileType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionProfileActivity.class)
                .putExtra("arg_page_number", page).putExtra("start_profile_type", profileType);
        CollectionProfileActivity activity = Robolectric.buildActivity(CollectionProfileActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The photo a profile page shows, or null. */
    public static Bitmap photo(Activity page) {
        return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imageViewPhoto)).getDrawable()).getBitmap();
    }

    /** What the signed-in person reads of the data another person shared with them (ContactManager.getContact). */
    public static ContactModel readShared(String userId) {
        AtomicReference<ContactModel> read = new AtomicReference<>();
        new ContactManager().getContact(RuntimeEnvironment.getApplication(), userId, new ContactManager.GetContactListener() {
            @Override
            public void onComplete(String publicKey, ContactModel contactModel) {
                read.set(contactModel);
            }

            @Override
            public void onError(String message) {
                // Any error fails the test.
                throw new AssertionError(message);
            }
        });
        await(() -> read.get() != null);
        return read.get();
    }

    /** Signs a person up on a device of their own: its "main_prefs" (keys, session, profile), kept for use(..). */
    public static Map<String, ?> signUpOnOwnDevice(String login) throws IOException {
        // Cleared first, so sign-up creates new keys and a new session instead of reusing the
        // previous person's.
        prefs().edit().clear().commit();
        // A random 7-digit tail in 2000000..8999999.
        signUp(login, "+1646" + (2000000 + (int) (Math.random() * 7000000)));
        // A copy, so later changes to the preferences do not alter this device.
        return new HashMap<>(prefs().getAll());
    }

    /** Puts a device's "main_prefs" back, so that the app is that person's. */
    public static void use(Map<String, ?> device) {
        // Cleared first, so no key of another person stays behind.
        SharedPreferences.Editor editor = prefs().edit().clear();
        for (Map.Entry<String, ?> e : device.entrySet()) {
            // Only String, Boolean and Integer values are put back; values of any other type are
            // dropped.
            if (e.getValue() instanceof String) editor.putString(e.getKey(), (String) e.getValue());
            else if (e.getValue() instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) e.getValue());
            else if (e.getValue() instanceof Integer) editor.putInt(e.getKey(), (Integer) e.getValue());
        }
        editor.commit();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
    }

    /** What the backend stand-in's GetMainProfileQuery answers for this person. */
    public static JSONObject account(String login) throws Exception {
        return new JSONObject(backend().profileJson(login));
    }

    public static ContactManager.ContactManagerListener listener(AtomicBoolean done) {
        return new ContactManager.ContactManagerListener() {
            @Override
            public void onComplete() {
                done.set(true);
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        };
    }

    /** The phone's address book (ContactsContract): {name, number, contact id, e-mail or none}; takes the app's raw contacts and removals. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static, so shared by every provider instance and every test; tests clear it. Row layout:
         * {name, number, contact id, e-mail}.
         */
        public static final List<String[]> rows = new ArrayList<>();
        private final List<String> groups = new ArrayList<>();
        /**
         * Ids for raw contacts the app inserts start at 1001. The counter is static, so they keep
         * rising across tests.
         */
        private static int added = 1000;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The path decides the answer: groups, then e-mails, and anything else is answered
            // with phones.
            if (uri.getPath().contains("groups")) {
                MatrixCursor cursor = new MatrixCursor(new String[] {Groups._ID, Groups.TITLE});
                // Group ids are 1-based in insertion order.
                for (int i = 0; i < groups.size(); i++) cursor.addRow(new Object[] {i + 1, groups.get(i)});
                return cursor;
            }
            if (uri.getPath().contains("emails")) {
                MatrixCursor emails = new MatrixCursor(new String[] {Email.DATA});
                // args[0] is the contact id. Rows of only 3 fields have no e-mail and are skipped.
                for (String[] row : rows) if (row[2].equals(args[0]) && row.length > 3 && row[3] != null) emails.addRow(new Object[] {row[3]});
                return emails;
            }
            MatrixCursor phones = new MatrixCursor(new String[] {Phone.NUMBER, Phone.TYPE, Phone.DISPLAY_NAME, Phone.CONTACT_ID});
            // Every row is returned as a mobile number, including a null one; selection and args
            // are ignored.
            for (String[] row : rows) phones.addRow(new Object[] {row[1], Phone.TYPE_MOBILE, row[0], row[2]});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.getPath().contains("groups")) groups.add(values.getAsString(Groups.TITLE));
            if (uri.getPath().contains("raw_contacts")) {
                // A new raw contact starts with no name, number or e-mail until data rows fill it.
                rows.add(new String[] {null, null, Integer.toString(++added), null});
                return ContentUris.withAppendedId(uri, added);
            }
            // When no row has this raw contact id, the write goes to a detached array and is lost.
            String[] row = rows.stream().filter(r -> r[2].equals(values.getAsString(Data.RAW_CONTACT_ID))).findFirst().orElse(new String[4]);
            String kind = values.getAsString(Data.MIMETYPE);
            // the name the phone shows: the display name, then the suffix after a comma
            if (StructuredName.CONTENT_ITEM_TYPE.equals(kind)) row[0] = values.getAsString(StructuredName.DISPLAY_NAME) + "," + values.getAsString(StructuredName.SUFFIX);
            if (Phone.CONTENT_ITEM_TYPE.equals(kind)) row[1] = values.getAsString(Phone.NUMBER);
            if (Email.CONTENT_ITEM_TYPE.equals(kind)) row[3] = values.getAsString(Email.DATA);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes every row with this contact id, but reports 1 however many went.
            return rows.removeIf(row -> row[2].equals(args[0])) ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing.
            return 0;
        }
    }
}
