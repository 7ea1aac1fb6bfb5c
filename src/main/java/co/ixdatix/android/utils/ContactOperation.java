/*
 * Manages a contacts-provider group titled MAIN. It finds or creates the group, appends
 * group-membership and phone data rows to a caller's batch, and wipes contacts tied to the group.
 * getGroupId backs each of these, querying through ifGroup and inserting the group when absent, so
 * even the delete path may create the group first. The batch helpers rely on the caller having
 * placed a raw-contact insert at batch index 0.
 */
package co.ixdatix.android.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ContactOperation {
    /**
     * Used as the group's title, and also as its account name and account type when the group is
     * created.
     */
    private String GroupTitle = "MAIN";
    Context con;

    public ContactOperation(Context con) {
        this.con = con;
    }

    /**
     * Returns the row id of the MAIN group, creating it first if needed. It re-queries after the
     * insert, so it yields null when the insert failed and the failure was only printed.
     */
    private String getGroupId() {
        if (ifGroup(GroupTitle) == null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Groups.CONTENT_URI)
                    .withValue(ContactsContract.Groups.TITLE, GroupTitle)
                    .withValue(ContactsContract.Groups.GROUP_VISIBLE, true)
                    .withValue(ContactsContract.Groups.ACCOUNT_NAME, GroupTitle)
                    .withValue(ContactsContract.Groups.ACCOUNT_TYPE, GroupTitle)
                    .build()
            );


            try {
                con.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            } catch (Exception e) {

                e.printStackTrace();
            }


        }
        return ifGroup(GroupTitle);
    }

    /**
     * Walks non-deleted, visible groups and returns the id of the first whose title exactly equals
     * the field read through this., or null when none matches. The argument does not enter the
     * comparison.
     */
    private String ifGroup(String GroupTitle) {
        Cursor cursor = con.getContentResolver().query(
                ContactsContract.Groups.CONTENT_URI,
                null,
                ContactsContract.Groups.DELETED + "=? and "+ContactsContract.Groups.GROUP_VISIBLE+"=?",
                new String[] {"0","1"},
                null);
        // moveToFirst puts the cursor on row 0, and each pass then advances once, so getCount
        // bounds the walk.
        cursor.moveToFirst();
        String GroupId = null;
        for(int i=0;i<cursor.getCount();i++){
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID));
            if(cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE)).equals(this.GroupTitle)){
                GroupId = id;
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return GroupId;
    }

    /**
     * Appends an insert that puts the raw contact created at batch index 0 into the MAIN group.
     * That insert must already be first in the list, and building this row may query or create the
     * group.
     */
    public void addContactToGroup(ArrayList<ContentProviderOperation> operations){
        String groupID = getGroupId();
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)

                // Associates the contact with an existing RawContacts record, which is the row the data is going to be added to in the RawContacts table.
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)

                // Specifies this operation will insert the group membership MIME type table.
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)

                // The data row references the group by its row id.
                .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupID)
                .build());
    }
    /**
     * Appends a phone data row tied to the raw contact at batch index 0. The row carries only its
     * MIME type and the back reference.
     */
    public void addContact(ArrayList<ContentProviderOperation> operations){
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .build());
    }
    /**
     * Works in three passes: contacts with membership rows for the group, a delete on the Groups
     * table, then any phone contact whose display name contains ", via main" in any case. Provider
     * failures from the final batch propagate as RemoteException or OperationApplicationException.
     */
    public void deletaAllInGroup() throws RemoteException, OperationApplicationException {
        Uri uri1 = ContactsContract.Data.CONTENT_URI;

        String projection [] = {ContactsContract.Data.LOOKUP_KEY};
        // getGroupId runs here, so a missing group is created before the search. Each matching
        // row's lookup key deletes the whole aggregated contact, and a contact with several
        // membership rows just gets a repeat delete.
        Cursor cursor = con.getContentResolver().query(uri1, projection, ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID+"="+getGroupId(), null, null);

        while (cursor.moveToNext()) {

            String lookup = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup);

            con.getContentResolver().delete(uri, null, null);
        }
        cursor.close();

        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Groups._ID,getGroupId());
        con.getContentResolver().delete(ContactsContract.Groups.CONTENT_URI, contentValues.toString(), null);


        ContentResolver contentResolver = con.getContentResolver();
        Cursor contactCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        String ids="";

        while (contactCursor.moveToNext()) {
            String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            // toUpperCase makes the match case-insensitive. A contact with several phone rows adds
            // its id once per row, which the IN clause tolerates.
            if (name != null && name.toUpperCase().contains(", VIA MAIN")) {
                String id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                ids += id + ",";
            }
        }
        contactCursor.close();

        // ids ends with a trailing comma, so a length above 1 means at least one id. For example,
        // "12,34," becomes ["12","34"] and the selection CONTACT_ID IN (?,?).
        if (ids.length()>1) {
            ArrayList <ContentProviderOperation> operations = new ArrayList < ContentProviderOperation > ();
            ids = ids.substring(0, ids.length() - 1);
            String[] idArgs = ids.split(",");
            String placeholders = TextUtils.join(",", Collections.nCopies(idArgs.length, "?"));
            operations.add(ContentProviderOperation
                    .newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(ContactsContract.RawContacts.CONTACT_ID+" IN (" + placeholders + ")", idArgs)
                    .build());
            // Deletes the raw contacts of every collected contact id in one batch.
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            operations.clear();
        }

    }
}
