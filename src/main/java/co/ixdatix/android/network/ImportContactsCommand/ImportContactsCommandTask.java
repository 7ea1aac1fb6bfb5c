/*
 * Posts the import command as an authorized Push call on a background thread. On the UI thread it
 * then parses the answer, merges the returned contacts into the stored profile, and only then
 * calls the listener. Because the merge comes first, Success sees a stored profile that already
 * holds the new contacts, and an exception from parsing or merging goes to Error instead. On sets
 * the listener and starts the task, and can be called once per instance.
 */
package co.ixdatix.android.network.ImportContactsCommand;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;
import co.ixdatix.android.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class ImportContactsCommandTask extends AsyncTask<String, Integer, String> {
    private IImportContactsCommandListener listener;
    private Context context;
    private Exception failure;
    private ImportContactsCommandRequest[] request = new ImportContactsCommandRequest[0];

    public ImportContactsCommandTask(Context context, ImportContactsCommandRequest request)
    {
        this.context = context;
        this.request = new ImportContactsCommandRequest[] { request };
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            ImportContactsCommandResponse response = ImportContactsCommandResponse.Create(new JSONObject(result));
            keepContacts(response.Contacts);
            this.listener.Success(response);
        } catch (ModelStateException e) {
            this.listener.Error(e.getState());
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.Error(IncodingHelper.errorState(failure != null ? failure : e));
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        try
        {
            HashMap<String, Object> incodingParams = new HashMap<String, Object>();
            incodingParams = this.request[0].GetParameters(-1);

            return IncodingHelper.Execute(this.context, true, "Push", incodingParams);
        }
        catch (Exception ex)
        {
            failure = ex;
            ex.printStackTrace();
            return "";
        }
    }

    // The stored profile's contacts are the person's: each one the server matched is added once (by id), and those already
    // there keep the profiles they shared
    private void keepContacts(ArrayList<ContactModel> contacts) {
        Preferences preferences = Preferences.getInstance(this.context);
        ContactModel myProfile = preferences.getMyProfile();
        // With no stored profile there is nothing to merge into, so nothing is saved.
        if (myProfile == null) {
            return;
        }
        HashSet<String> known = new HashSet<>();
        for (ContactModel contact : myProfile.contacts) {
            known.add(contact.id);
        }
        for (ContactModel contact : contacts) {
            // HashSet.add returns false for an id already seen, so a stored contact is never
            // replaced and a duplicate in the answer is added once: stored ids a and b plus answer
            // b, c, c gives a, b, c.
            if (known.add(contact.id)) {
                myProfile.contacts.add(contact);
            }
        }
        preferences.setMyProfile(myProfile);
    }

    public void On(IImportContactsCommandListener listener)
    {
        this.listener = listener;

        this.execute();
    }
}
