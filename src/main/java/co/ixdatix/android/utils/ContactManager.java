/*
 * Syncs the phone's address book with a remote contact service and keeps the user's own profile in
 * the shared Preferences cache. fetchContacts reads the device contacts, which importContacts
 * uploads. Its success callback can then run getProfile, which caches the returned profile, and
 * getProfile can then run exportContacts, which writes the profile's contacts back into the device
 * with a " via Main" name suffix. The static listener and startContactList are set by
 * callAllContacts and read later by these asynchronous callbacks. The instance methods make
 * Retrofit calls that fetch and decrypt another user's shared data, ask for sharing, or encrypt
 * and send the user's own profile, and they report through per-call listeners.
 */
package co.ixdatix.android.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;
import android.webkit.URLUtil;

import co.ixdatix.android.BaseActivity;
import co.ixdatix.android.ContactListActivity2;
import co.ixdatix.android.dbmodel.Contact;
import co.ixdatix.android.network.GetMainProfileQuery.BasicProfile;
import co.ixdatix.android.network.GetMainProfileQuery.BusinessProfile;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.GetMainProfileQuery.EmailModel;
import co.ixdatix.android.network.GetMainProfileQuery.GetMainProfileQueryRequest;
import co.ixdatix.android.network.GetMainProfileQuery.GetMainProfileQueryTask;
import co.ixdatix.android.network.GetMainProfileQuery.IGetMainProfileQueryListener;
import co.ixdatix.android.network.GetMainProfileQuery.PhoneModel;
import co.ixdatix.android.network.GetMainProfileQuery.SocialProfile;
import co.ixdatix.android.network.ImportContactsCommand.IImportContactsCommandListener;
import co.ixdatix.android.network.ImportContactsCommand.ImportContactsCommandRequest;
import co.ixdatix.android.network.ImportContactsCommand.ImportContactsCommandResponse;
import co.ixdatix.android.network.ImportContactsCommand.ImportContactsCommandTask;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.MainAPI;
import co.ixdatix.android.network.SetUserAvatarCommand.ISetUserAvatarCommandListener;
import co.ixdatix.android.network.SetUserAvatarCommand.SetUserAvatarCommandRequest;
import co.ixdatix.android.network.SetUserAvatarCommand.SetUserAvatarCommandResponse;
import co.ixdatix.android.network.SetUserAvatarCommand.SetUserAvatarCommandTask;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class ContactManager {

    /**
     * Shared by the asynchronous import, profile and avatar callbacks that have no listener
     * parameter. Only the six-argument callAllContacts assigns it, so every other path reports to
     * whatever listener was stored last. The value may be null, which is why each use is guarded.
     */
    private static ContactManagerListener listener;

    /**
     * Read only in the success callback of setProfileImage(Context, Bitmap). When true, that
     * callback notifies the static listener and opens ContactListActivity2. Every callAllContacts
     * overwrites it, and because it is static, all callers share this one value.
     */
    public static boolean startContactList = true;

    /**
     * The flags and the listener are stored before any work starts because the callbacks read them
     * later. With profile true, the upload runs and its success may chain to getProfile and then
     * to exportContacts. With profile false and exportContacts true, the export runs at once on
     * this thread and getProfile is ignored. With both false, only the fields change.
     */
    public static void callAllContacts(final Context context, boolean profile, boolean getProfile,
                                       boolean exportContacts, boolean startContactList,
                                       final ContactManagerListener contactManagerListener) {
        ContactManager.startContactList = startContactList;
        listener=contactManagerListener;
        if (profile) {
            importContacts(context, getProfile, exportContacts);
        } else if (exportContacts) {
            exportContacts(context);
        }
    }

    /**
     * Works the same as the six-argument overload, except that the static listener is left as an
     * earlier call set it, so errors may go to that older listener.
     */
    public static void callAllContacts(final Context context, boolean profile, boolean getProfile,
                                       boolean exportContacts, boolean startContactList) {
        ContactManager.startContactList = startContactList;

        if (profile) {
            importContacts(context, getProfile, exportContacts);
        } else if (exportContacts) {
            exportContacts(context);
        }
    }

    /**
     * fetchContacts runs on the calling thread before the task is built, so the caller waits for
     * the whole address-book scan. The Gson JSON list of Contact objects becomes the request body.
     */
    private static void importContacts(final Context context, final boolean getProfile, final boolean exportContacts) {
        ArrayList<Contact> contacts = fetchContacts(context);
        String body = new Gson().toJson(contacts);
        ImportContactsCommandRequest request = new ImportContactsCommandRequest();
        try {
            // The JSON is re-encoded with the platform default charset and decoded again as UTF-8.
            // Java requires every platform to support UTF-8, so this catch only logs and never
            // changes body.
            body = new String(body.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.Body = body;

        ImportContactsCommandTask importTask = new ImportContactsCommandTask(context, request);
        importTask.On(new IImportContactsCommandListener() {
            @Override
            public void Success(ImportContactsCommandResponse response) {
                // The chain runs in this order: upload, then the profile fetch, then the export.
                // getProfile performs the export itself once the fresh profile is stored, because
                // exportContacts reads the cached profile's contacts.
                if (getProfile) {
                    getProfile(context, exportContacts);
                } else {
                    if (exportContacts) {
                        exportContacts(context);
                    }
                }
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                // Only the first entry with isValid false is shown and reported, because the loop
                // breaks after it. If the array is empty or every entry is valid, nothing is
                // shown, the listener is not called and progress is not stopped.
                if (errors.length > 0) {
                    for (int i = 0; i < errors.length; i++) {
                        if (!errors[i].isValid) {
                            showErrorMessage(errors[i].errorMessage, context);
                            if (listener!=null) {
                                listener.onError(errors[i].errorMessage);
                            }
                            stopProgress(context);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * This variant shows no notification, stops no progress and chains nothing.
     * contactManagerListener is called without a null check, so it must not be null.
     */
    public static void importContacts(final Context context, final ContactManagerListener contactManagerListener) {
        ArrayList<Contact> contacts = fetchContacts(context);
        String body = new Gson().toJson(contacts);
        ImportContactsCommandRequest request = new ImportContactsCommandRequest();
        try {
            body = new String(body.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.Body = body;

        ImportContactsCommandTask importTask = new ImportContactsCommandTask(context, request);
        importTask.On(new IImportContactsCommandListener() {
            @Override
            public void Success(ImportContactsCommandResponse response) {
                contactManagerListener.onComplete();
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                // An empty array, or one with no invalid entry, results in neither onComplete nor
                // onError being called.
                if (errors.length > 0) {
                    for (int i = 0; i < errors.length; i++) {
                        if (!errors[i].isValid) {
                            contactManagerListener.onError(errors[i].errorMessage);
                            break;
                        }
                    }
                }
            }
        });

    }

    /**
     * The profile is fetched from the server. On success the whole ContactModel is cached, and the
     * Business, Social and Basic avatar caches for response.id are cleared so that fresh images
     * are loaded. After that, exportContacts runs when requested.
     */
    public static void getProfile(final Context context, final boolean exportContacts) {
        GetMainProfileQueryRequest request = new GetMainProfileQueryRequest();
        GetMainProfileQueryTask getMainProfileQueryTask = new GetMainProfileQueryTask(context, request);
        getMainProfileQueryTask.On(new IGetMainProfileQueryListener() {
            @Override
            public void Success(ContactModel response) {
                // The profile must be stored before exportContacts runs, because the export
                // iterates Preferences.getMyProfile().contacts.
                Preferences.getInstance(context.getApplicationContext()).setMyProfile(response);
                Preferences.getInstance(context.getApplicationContext()).clearAvatar(response.id, "Business");
                Preferences.getInstance(context.getApplicationContext()).clearAvatar(response.id, "Social");
                Preferences.getInstance(context.getApplicationContext()).clearAvatar(response.id, "Basic");
                if (exportContacts) {
                    exportContacts(context);
                }
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                // Progress stops before the errors are scanned, so it ends even when no entry is
                // marked invalid.
                stopProgress(context);
                if (errors.length > 0) {
                    for (int i = 0; i < errors.length; i++) {
                        if (!errors[i].isValid) {
                            showErrorMessage(errors[i].errorMessage, context);
                            if (listener!=null) {
                                listener.onError(errors[i].errorMessage);
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Like getProfile(Context, boolean), but it never exports and reports to the given listener,
     * which must not be null. It shows a notification on error but does not stop progress.
     */
    public static void getProfile(final Context context, final ContactManagerListener contactManagerListener) {
        GetMainProfileQueryRequest request = new GetMainProfileQueryRequest();
        GetMainProfileQueryTask getMainProfileQueryTask = new GetMainProfileQueryTask(context, request);
        getMainProfileQueryTask.On(new IGetMainProfileQueryListener() {
            @Override
            public void Success(ContactModel response) {
                Preferences.getInstance(context.getApplicationContext()).setMyProfile(response);
                Preferences.getInstance(context.getApplicationContext()).clearAvatar(response.id, "Business");
                Preferences.getInstance(context.getApplicationContext()).clearAvatar(response.id, "Social");
                Preferences.getInstance(context.getApplicationContext()).clearAvatar(response.id, "Basic");
                contactManagerListener.onComplete();
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                if (errors.length > 0) {
                    for (int i = 0; i < errors.length; i++) {
                        if (!errors[i].isValid) {
                            showErrorMessage(errors[i].errorMessage, context);
                            contactManagerListener.onError(errors[i].errorMessage);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * The cached Social avatar is cleared first, which needs a cached profile: getMyProfile()
     * returning null would throw here before any upload. The bitmap is sent as JPEG bytes tagged
     * as the Social profile type.
     */
    public static void setProfileImage(final Context context, Bitmap bitmap, final ContactManagerListener contactManagerListener) {
        Preferences.getInstance(context.getApplicationContext()).clearAvatar(Preferences.getInstance
                (context.getApplicationContext()).getMyProfile().id, "Social");
        SetUserAvatarCommandRequest request = new SetUserAvatarCommandRequest();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // A quality of 100 gives the least JPEG loss and the largest payload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        request.Avatar = stream.toByteArray();
        request.ProfileType = "Social";
        try {
            // toByteArray has already copied the bytes, so closing the byte stream leaves
            // request.Avatar untouched.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        SetUserAvatarCommandTask setUserAvatarCommandTask = new SetUserAvatarCommandTask(context, request);
        setUserAvatarCommandTask.On(new ISetUserAvatarCommandListener() {
            @Override
            public void Success(SetUserAvatarCommandResponse response) {
                // The cached profile is updated before onComplete, so the listener already sees
                // the new avatar id.
                setMyAvatar(context, response.data);
                contactManagerListener.onComplete();
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                if (errors.length > 0) {
                    for (int i = 0; i < errors.length; i++) {
                        // Each entry has its own try, so an exception while reading one entry,
                        // such as a null element, is logged and the loop moves on to the next
                        // entry.
                        try {
                            if (!errors[i].isValid) {
                                showErrorMessage(errors[i].errorMessage, context);
                                contactManagerListener.onError(errors[i].errorMessage);
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * This variant uses the static fields. On success it stops progress and, when startContactList
     * is true, notifies the static listener and starts ContactListActivity2 from the given
     * context.
     */
    public static void setProfileImage(Context context, Bitmap bitmap) {
        Preferences.getInstance(context.getApplicationContext()).clearAvatar(Preferences.getInstance
                (context.getApplicationContext()).getMyProfile().id, "Social");
        SetUserAvatarCommandRequest request = new SetUserAvatarCommandRequest();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        request.Avatar = stream.toByteArray();
        request.ProfileType = "Social";
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        SetUserAvatarCommandTask setUserAvatarCommandTask = new SetUserAvatarCommandTask(context, request);
        setUserAvatarCommandTask.On(new ISetUserAvatarCommandListener() {
            @Override
            public void Success(SetUserAvatarCommandResponse response) {
                setMyAvatar(context, response.data);
                stopProgress(context);
                if (startContactList) {
                    if (listener!=null) {
                        listener.onComplete();
                    }
                    // The contact list activity starts only after the avatar id is cached, so it
                    // sees the updated profile.
                    Intent intent = new Intent(context, ContactListActivity2.class);
                    context.startActivity(intent);
                }
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                // Progress stops before the errors are scanned, so a failure always ends the
                // spinner, even with no invalid entry.
                stopProgress(context);
                if (errors.length > 0) {
                    for (int i = 0; i < errors.length; i++) {
                        try {
                            if (!errors[i].isValid) {
                                showErrorMessage(errors[i].errorMessage, context);
                                if (listener!=null) {
                                    listener.onError(errors[i].errorMessage);
                                }
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    // The image id the server answered becomes the own Social profile's avatar (shown on the own page, shared with contacts)
    private static void setMyAvatar(Context context, Object imgId) {
        // A SocialProfile is created when the profile has none. String.valueOf turns the server's
        // id into text; for example, an Integer 42 becomes "42" and a Double 42.0 becomes "42.0".
        // A null id clears the avatar. The profile is then written back so that it persists.
        Preferences preferences = Preferences.getInstance(context.getApplicationContext());
        ContactModel myProfile = preferences.getMyProfile();
        SocialProfile socialProfile = myProfile.socialProfile() != null ? myProfile.socialProfile() : new SocialProfile();
        socialProfile.avatar = imgId != null ? String.valueOf(imgId) : null;
        myProfile.updateSocialProfile(socialProfile);
        preferences.setMyProfile(myProfile);
    }

    /**
     * This works only when context is a BaseActivity. Any other context throws inside the try, and
     * the message is silently dropped.
     */
    private static void showErrorMessage(String message, Context context) {
        try {
            ((BaseActivity) context).showNotification(message, Color.RED);
        } catch (Exception e) {
        }
    }

    /**
     * Like showErrorMessage, a context that is not a BaseActivity is tolerated: the cast failure
     * is logged and nothing stops.
     */
    private static void stopProgress(Context context) {
        try {
            ((BaseActivity) context).stopProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One Contact is built per phone data row, not per person. A person with two numbers yields
     * two Contact entries, each with that person's emails. Any exception ends the scan, closes the
     * cursors and returns the contacts gathered so far, which may be none.
     */
    public static ArrayList<Contact> fetchContacts(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null, cursorEmail = null;
        Uri uriEmail = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        ArrayList<Contact> contacts = new ArrayList<>();
        try {
            // A null projection returns all columns. A null cursor would throw on the next line,
            // be caught below, and give an empty list.
            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            String firstname = "";
            String lastname = "";
            while (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Rows with a null or empty number are skipped entirely, so contacts that have
                // only an email are never uploaded.
                if (phoneNumber != null && phoneNumber.length() > 0) {
                    int phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String[] names = null;
                    // These are reset for each row so that a row with no display name does not
                    // inherit the previous contact's names.
                    firstname = "";
                    lastname = "";
                    try {
                        // The name is split on single spaces. "Smith, John" gives first "Smith,"
                        // and last "John", and "Mary Ann Lee" gives "Mary" and "Ann", dropping
                        // "Lee". A double space gives an empty last name. A null name throws, is
                        // caught, and leaves both names empty.
                        names = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).split(" ");
                    } catch (Exception e) {
                    }
                    if (names != null) {
                        if (names.length == 1) {
                            firstname = names[0];
                            lastname = "";
                        } else {
                            firstname = names[0];
                            lastname = names[1];
                        }
                    }
                    Contact contact = new Contact();
                    // One trailing comma is removed, so "Smith," becomes "Smith". Inner commas
                    // stay.
                    if (firstname.endsWith(",")) {
                        firstname = firstname.substring(0, firstname.length() - 1);
                    }
                    if (lastname.endsWith(",")) {
                        lastname = lastname.substring(0, lastname.length() - 1);
                    }

                    contact.setFirst(firstname);

                    contact.setLast(lastname);
                    contact.Phones.add(new Contact.Phone(phoneNumber, getPhoneType(phoneType)));
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    // Emails are fetched by CONTACT_ID for every phone row, so the same emails are
                    // queried again for each of a contact's numbers.
                    cursorEmail = cr.query(uriEmail, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (cursorEmail.moveToNext()) {
                        String toEmail = cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        contact.Emails.add(new Contact.Email(toEmail));
                    }
                    cursorEmail.close();
                    contacts.add(contact);
                }
            }
            cursor.close();
        } catch (Exception e) {
            // If an error is thrown mid-scan, the email cursor is closed here; the one closed in
            // the loop is closed again only if it was the last one opened.
            if (cursorEmail != null) cursorEmail.close();
            if (cursor != null) cursor.close();
        }
        return contacts;
    }

    /**
     * The Android phone type constant is turned into the upper-case label sent to the server.
     * TYPE_CUSTOM and any value not listed give "unknown".
     */
    private static String getPhoneType(int phoneType) {
        String type;

        switch (phoneType) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                type = "HOME";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                type = "MOBILE";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                type = "WORK";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                type = "FAX_WORK";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                type = "FAX_HOME";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                type = "PAGER";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                type = "OTHER";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                type = "CALLBACK";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                type = "CAR";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                type = "COMPANY_MAIN";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
                type = "ISDN";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                type = "MAIN";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                type = "OTHER_FAX";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
                type = "RADIO";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
                type = "TELEX";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
                type = "TTY_TDD";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                type = "WORK_MOBILE";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                type = "WORK_PAGER";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                type = "ASSISTANT";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                type = "MMS";
                break;

            default:
                type = "unknown";
                break;
        }
        return type;
    }


    /**
     * The batch is built so that operation 0 inserts a raw contact with no account, and every
     * later insert back-references index 0 for its RAW_CONTACT_ID. That raw-contact insert must
     * therefore stay first. The method first removes earlier entries saved as accountName plus "
     * via Main", so repeated exports do not pile up duplicates. The whole list is applied in one
     * batch.
     */
    public static void addContactGroupMain(Context context, String accountName, String firstName, String lastName,
                                           String phoneNumber, String emailId) {
        deleteContact(context, accountName);
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        ContactOperation contactOperation = new ContactOperation(context);
        operationList.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        // ContactOperation appends its own operations between the raw contact and the data rows.
        contactOperation.addContactToGroup(operationList);
        contactName(accountName, firstName, lastName, operationList);
        contactNumber(phoneNumber, operationList);
        contactEmail(emailId, operationList);
        contactProvider(context, operationList);
    }

    /**
     * Builds the same batch as addContactGroupMain, but uses ContactOperation.addContact and a
     * name row without the " via Main" suffix. deleteContact still looks for accountName plus that
     * suffix.
     */
    public static void addContact(Context context, String accountName, String firstName, String lastName,
                                  String phoneNumber, String emailId) {
        deleteContact(context, accountName);
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        ContactOperation contactOperation = new ContactOperation(context);
        operationList.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        contactOperation.addContact(operationList);
        contactNameNoGroup(accountName, firstName, lastName, operationList);
        contactNumber(phoneNumber, operationList);
        contactEmail(emailId, operationList);
        contactProvider(context, operationList);
    }

    /**
     * Runs synchronously on the caller's thread and performs one delete scan and one batch for
     * each cached contact. It needs a cached profile: a null getMyProfile() throws. Contacts with
     * a null or empty main_name are skipped.
     */
    public static void exportContacts(Context context) {
        for (ContactModel contact : Preferences.getInstance(context).getMyProfile().contacts) {
            if (contact.main_name == null || contact.main_name.length() == 0) {
                continue;
            }
            String phoneNumber = null, emailId = null;
            BasicProfile basicProfile = contact.basicProfile();
            SocialProfile socialProfile = contact.socialProfile();
            BusinessProfile businessProfile = contact.businessProfile();
            // The first non-empty phone list wins, in the order basic, social, business. For
            // example, an empty basic list and social phones [a, b] give a. Arrays.asList accepts
            // the null placeholders, and the null check stops later lists from overwriting a
            // match.
            for (List<PhoneModel> phones : Arrays.asList(basicProfile == null ? null : basicProfile.phones,
                    socialProfile == null ? null : socialProfile.phones, businessProfile == null ? null : businessProfile.phones)) {
                if (phoneNumber == null && phones != null && phones.size() > 0) {
                    phoneNumber = phones.get(0).phone;
                }
            }
            // Emails are picked the same way. If no profile has one, emailId stays null and the
            // email row is written with a null address.
            for (List<EmailModel> emails : Arrays.asList(basicProfile == null ? null : basicProfile.emails,
                    socialProfile == null ? null : socialProfile.emails, businessProfile == null ? null : businessProfile.emails)) {
                if (emailId == null && emails != null && emails.size() > 0) {
                    emailId = emails.get(0).email;
                }
            }
            // The display name comes from getFullName, so a contact with no usable first or last
            // name gets an empty display name.
            addContactGroupMain(context, getFullName(contact), contact.firstname, contact.lastname, phoneNumber, emailId);
        }
    }

    /**
     * The export is synchronous, so onComplete fires after every batch has run. Batch failures are
     * only logged, so onComplete is called even if nothing was written. The listener must not be
     * null.
     */
    public static void exportContacts(Context context, final ContactManagerListener listener) {
        exportContacts(context);
        listener.onComplete();
    }

    /**
     * Every exception from applyBatch is logged and swallowed, so callers cannot tell whether the
     * contact was written.
     */
    private static void contactProvider(Context context, ArrayList<ContentProviderOperation> operationList) {
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back-reference to index 0 fills RAW_CONTACT_ID with the id created by the first
     * operation. The " via Main" suffix is what deleteContact later looks for.
     */
    private static void contactName(String accountName, String firstName,
                                    String lastName, ArrayList<ContentProviderOperation> operationList) {
        operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, accountName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, " via Main")
                .build());
    }

    private static void contactNameNoGroup(String accountName, String firstName,
                                           String lastName, ArrayList<ContentProviderOperation> operationList) {
        operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, accountName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
                .build());
    }

    /**
     * A null number, or the text "null" in any case, becomes an empty string, so a phone row is
     * always inserted, and always as TYPE_MOBILE whatever type the server had.
     */
    private static void contactNumber(String phoneNumber, ArrayList<ContentProviderOperation> operationList) {
        if (phoneNumber == null || phoneNumber.equalsIgnoreCase("null")) {
            phoneNumber = "";
        }
        operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                .withValue(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, phoneNumber)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                .build());
    }

    /**
     * The address is written as given, without any check, including null.
     */
    private static void contactEmail(String emailId, ArrayList<ContentProviderOperation> operationList) {
        operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Email.RAW_CONTACT_ID, 0)
                .withValue(Email.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                .withValue(Email.DATA, emailId)
                .build());
    }

    /**
     * First and last name are joined with one space, and any part that is null, empty or the text
     * "null" in any case is skipped. ("Ann", "Lee") gives "Ann Lee", ("null", "Lee") gives "Lee",
     * and two missing parts give "". A null model throws.
     */
    public static String getFullName(ContactModel model) {
        String name = "";
        if (model.firstname != null && model.firstname.length() > 0 && !model.firstname.equalsIgnoreCase("null")) {
            name = model.firstname;
        }
        if (model.lastname != null && model.lastname.length() > 0 && !model.lastname.equalsIgnoreCase("null")) {
            if (name.length() > 0) {
                name += " " + model.lastname;
            } else {
                name = model.lastname;
            }
        }
        return name;
    }

    // Removes contacts earlier saved under the same name with the " via Main" suffix
    private static void deleteContact(Context ctx, String displayName) {
        // Only the phone table is scanned, so a contact with no phone number can never be matched
        // or deleted here.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        final String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
        };
        // The query must return a cursor: a null result throws on the next line, and that
        // exception reaches the caller.
        Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);

        int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int idIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        String displayNameNew = displayName + " via Main";
        ArrayList<String> idsDelete = new ArrayList<>();
        while (cursor.moveToNext()) {
            String name = cursor.getString(nameIdx);
            // Commas are removed and case is ignored before comparing. For displayName "Ann Lee",
            // a stored "ann lee, via Main" matches. A contact with several phone rows adds its id
            // once per row, so later deletes for the same id find nothing.
            if (name != null && displayNameNew.equalsIgnoreCase(name.replace(",", ""))) {
                long id = cursor.getLong(idIdx);
                idsDelete.add(String.valueOf(id));
            }
        }
        cursor.close();

        if (idsDelete.size() > 0) {
            // One args array is reused, but each one-operation batch is applied before args[0] is
            // overwritten for the next id.
            String[] args = new String[1];
            for (int i = 0; i < idsDelete.size(); i++) {
                args[0] = idsDelete.get(i);
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                // Each id gets its own batch, so a failure for one contact is logged and the
                // remaining ids are still deleted.
                ops.add(ContentProviderOperation
                        .newDelete(RawContacts.CONTENT_URI)
                        .withSelection(ContactsContract.RawContacts.CONTACT_ID
                                + "=?", args).build());
                try {
                    ctx.getContentResolver().applyBatch(
                            ContactsContract.AUTHORITY, ops);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An asynchronous Retrofit request using the cached cookies and stoken. The response's
     * data.Data is Base64 text that decodes to a PGP message, which is decrypted with the helper
     * initialised for the user's own full name. The result is parsed into a ContactModel stamped
     * with data.PublicKey and userId, merged through updateContact, and passed to the listener.
     */
    public void getContact(Context context, String userId, final GetContactListener listener) {
        Preferences preferences = Preferences.getInstance(context);
        Retrofit retrofit = Preferences.getClient();
        MainAPI api = retrofit.create(MainAPI.class);
        Call<ResponseBody> call = api.getUserRequestData(preferences.getCookies(),
                preferences.getStoken(), "YOUR_APP_ID", userId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.body() != null) {
                    String result;
                    try {
                        // Reading the body can fail with an IOException, which leaves result null.
                        result = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = null;
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        PGPHelper pgpHelper = new PGPHelper();
                        pgpHelper.init(context, Preferences.getInstance(context).getMyProfile().getMainNameFull());
                        // Decryption happens before parsing. A Base64, decryption or missing-field
                        // failure goes to the outer catch, while a parse failure goes to the inner
                        // one.
                        String data = pgpHelper.decrypt(new String(Base64.decode(jsonObject.getJSONObject("data").getString("Data"), Base64.NO_WRAP)));
                        ContactModel contactModel;
                        try {
                            contactModel = ContactModel.parse(data);
                            // The public key and id come from the response envelope and the
                            // request, not from the decrypted data, so they always match this
                            // user.
                            contactModel.publicKey = jsonObject.getJSONObject("data").getString("PublicKey");
                            contactModel.id = userId;
                            updateContact(context, contactModel);
                            if (listener != null) {
                                listener.onComplete(jsonObject.getJSONObject("data").getString("PublicKey"), contactModel);
                            }
                        } catch (Exception e) {
                            // If the data cannot be parsed, the caller still receives the public
                            // key, with a null model.
                            if (listener != null) {
                                listener.onComplete(jsonObject.getJSONObject("data").getString("PublicKey"), null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            // When the envelope parsed but decryption failed, the caller still
                            // gets the public key with a null model. If that lookup also fails,
                            // onError carries the second exception's message.
                            if (jsonObject!=null) {
                                listener.onComplete(jsonObject.getJSONObject("data").getString("PublicKey"), null);
                            } else if (listener != null) {
                                listener.onError(e.getMessage());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            if (listener != null) {
                                listener.onError(e1.getMessage());
                            }
                        }
                    }
                } else if (listener != null) {
                    // Retrofit returns a null body for unsuccessful HTTP responses, so the error
                    // body text is forwarded as the message.
                    try {
                        listener.onError(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.onError(t.getMessage());
                }
            }
        });
    }

    /**
     * Sends a sharing request for userId. The response body is read only to consume it, and any
     * non-null body counts as success. The listener is called without null checks, so it must not
     * be null.
     */
    public void setShare(Context context,String userId, final ContactManagerListener listener) {
        Preferences preferences = Preferences.getInstance(context);
        Retrofit retrofit = Preferences.getClient();
        MainAPI api = retrofit.create(MainAPI.class);
        Call<ResponseBody> call = api.sendSharingRequest(preferences.getCookies(),
                preferences.getStoken(), "YOUR_APP_ID",userId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        response.body().string();
                        listener.onComplete();
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onError(e.getMessage());
                    }
                }else{
                    try {
                        // Retrofit gives a null body for unsuccessful HTTP responses, and the
                        // server's error text becomes the message.
                        listener.onError(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                listener.onError(t.getMessage());
            }
        });
    }

    /**
     * The user's profile is parsed from its stored JSON under "main_prefs"/"MyProfile", and its
     * contacts list is cleared before it is sent. The share type saved for userId then decides
     * which sub-profile remains. The JSON is encrypted with the recipient's publicKey, Base64
     * encoded and posted. A missing share type or a failed encryption ends the method with onError
     * and no network call.
     */
    public void sendData(final Context context, String publicKey, final String userId, final ContactManagerListener listener) {
        Gson gson = new Gson();
        SharedPreferences prefs = context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
        String profileString = prefs.getString("MyProfile", "");
        ContactModel contactModel = ContactModel.parse(profileString);
        contactModel.contacts.clear();
        String shareType = Preferences.getInstance(context).getShareType(userId);
        if (shareType!=null) {
            if (shareType.equalsIgnoreCase("basic")) {
                // The sub-profile is read before profiles.clear(), so it survives the clear and is
                // added back by the update call. A share type other than basic, social or business
                // leaves every profile in place.
                BasicProfile basicProfile = contactModel.basicProfile();
                contactModel.profiles.clear();
                contactModel.updateBasicProfile(basicProfile);
            }
            if (shareType.equalsIgnoreCase("social")) {
                SocialProfile socialProfile = contactModel.socialProfile();
                contactModel.profiles.clear();
                contactModel.updateSocialProfile(socialProfile);
            }
            if (shareType.equalsIgnoreCase("business")) {
                BusinessProfile businessProfile = contactModel.businessProfile();
                contactModel.profiles.clear();
                contactModel.updateBusinessProfile(businessProfile);
            }
        }else{
            // A null share type means nothing was chosen for this user, so the method stops here.
            if (listener != null) {
                listener.onError("not share");
            }
            return;
        }
        Preferences preferences = Preferences.getInstance(context);
        String data = gson.toJson(contactModel);

        PGPHelper pgpHelper = new PGPHelper();
        // The helper is initialised with the user's own name before encryptShare, which returns
        // null on failure; that case is checked next.
        pgpHelper.init(context, preferences.getMyProfile().getMainNameFull());
        String encryptShare = pgpHelper.encryptShare(data, publicKey);
        if (encryptShare==null) {
            if (listener != null) {
                listener.onError("not encrypted");
            }
            return;
        }
        // NO_WRAP gives one line with no line breaks, the same flag getContact uses when decoding
        // shared data.
        String encodeData = Base64.encodeToString(encryptShare.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Retrofit retrofit = Preferences.getClient();
        MainAPI api = retrofit.create(MainAPI.class);
        Call<ResponseBody> call = api.shareToUser(preferences.getCookies(),
                preferences.getStoken(), "YOUR_APP_ID", userId,encodeData);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        // The body is read and dropped, and any non-null body is reported as
                        // success.
                        response.body().string();
                        if (listener != null) {
                            listener.onComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError(e.getMessage());
                        }
                    }
                }else{
                    try {
                        if (listener != null) {
                            listener.onError(response.errorBody().string());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError(e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.onError(t.getMessage());
                }
            }
        });

    }

    /**
     * The contact is matched by id, ignoring case. For the first match, only its profiles are
     * replaced, and its other cached fields stay. The change is saved and the open contact list is
     * asked to redraw, with any failure there, such as no instance, only logged. With no match,
     * the whole model is appended and saved without a redraw. A cached contact with a null id
     * throws.
     */
    public void updateContact(Context context,ContactModel contactModel){
        Preferences preferences = Preferences.getInstance(context);
        ContactModel myProfile = preferences.getMyProfile();
        for (int i=0;i<myProfile.contacts.size();i++){
            ContactModel temp = myProfile.contacts.get(i);
            if (temp.id.equalsIgnoreCase(contactModel.id)){
                temp.profiles = contactModel.profiles;
                myProfile.contacts.set(i,temp);
                preferences.setMyProfile(myProfile);
                try {
                    ContactListActivity2.getInstance().showContactsContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        myProfile.contacts.add(contactModel);
        preferences.setMyProfile(myProfile);

    }

    public static String getSocialUrl(String type, String value) {
        String address = "";
        if (type.equalsIgnoreCase("twitter")) {
            if (!URLUtil.isValidUrl(value)) {
                address = "http://twitter.com/" + value;
            } else {
                address = value;
            }
        }
        else if (type.equalsIgnoreCase("website")) {
            if (!URLUtil.isValidUrl(value)) {
                address = "http://" + value;
            } else {
                address = value;
            }
        }
        else if (type.equalsIgnoreCase("facebook")) {
            // A Facebook link is reduced to its last path segment. Java's split drops trailing
            // empty parts, so "facebook.com/abc/" still yields "abc", which then becomes an
            // app_scoped_user_id address.
            if (value.toLowerCase().contains("facebook.com/")) {
                String[] tempUrl = value.split("/");
                value = tempUrl[tempUrl.length - 1];
            }
            if (!URLUtil.isValidUrl(value)) {
                address="https://www.facebook.com/app_scoped_user_id/" + value;
            } else {
                address = value;
            }
        }
        else if (type.equalsIgnoreCase("messenger")) {
            address = "https://m.me/" + value;
        }
        else if (type.equalsIgnoreCase("tiktok")) {
            if (URLUtil.isValidUrl(value)){
                address = value;
            }else{
                if (value.contains("@")){
                    address="https://www.tiktok.com/" + value;
                }else{
                    address="https://www.tiktok.com/@" + value;
                }
            }
        }
        else if (type.equalsIgnoreCase("linkedin")) {
            if (URLUtil.isValidUrl(value)){
                address = value;
            }else{
                if (URLUtil.isValidUrl("https://" + value) && value.toLowerCase().contains("linkedin.com")){
                    address = "https://" + value;
                }else{
                    address = "https://www.linkedin.com/in/" + value;
                }
            }
        }
        else if (type.equalsIgnoreCase("skype")) {
            address = "skype:" + value;
        }
        else if (type.equalsIgnoreCase("snapchat")) {
            address = "https://www.snapchat.com/add/" + value;
        }
        else if (type.equalsIgnoreCase("soundcloud")) {
            if (URLUtil.isValidUrl(value)){
                address = value;
            }else{
                address = "http://soundcloud.com/" + value;
            }
        }
        else if (type.equalsIgnoreCase("tumblr")) {
            address = "com.tumblr/x-callback-url/blog?blogName=" + value;
        }
        else if (type.equalsIgnoreCase("instagram")) {
            if (URLUtil.isValidUrl(value)){
                address = value;
            }else{
                address = "http://instagram.com/" + value;
            }
        }
        else if (type.equalsIgnoreCase("whatsapp")) {
            address = "smsto:" + value;
        }
        else if (type.equalsIgnoreCase("pinterest")) {
            if (URLUtil.isValidUrl(value)){
                address = value;
            }else{
                address = "https://www.pinterest.com/" + value;
            }
        }
        else if (type.equalsIgnoreCase("website") || type.equalsIgnoreCase("custom")) {
            // A custom type returns the value unchanged.
            address = value;
        }
        else if (type.equalsIgnoreCase("flickr")) {
            if (URLUtil.isValidUrl(value)){
                address = value;
            }else{
                address = "https://www.flickr.com/photos/" + value;
            }
        }
        else if (type.equalsIgnoreCase("youtube")) {
            try {
                if (URLUtil.isValidUrl(value)) {
                    address = value;
                } else {
                    address = "http://www.youtube.com/user/" + value;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return address;
    }

    /**
     * Reports completion or a message. The static chain may call onError from the import, profile
     * or avatar step, depending on which one failed.
     */
    public interface ContactManagerListener {
        public void onComplete();

        public void onError(String message);
    }

    /**
     * onComplete may pass a null contactModel together with a valid public key when the shared
     * data could not be decrypted or parsed.
     */
    public interface GetContactListener{
        public void onComplete(String publicKey,ContactModel contactModel);

        public void onError(String message);
    }

}
