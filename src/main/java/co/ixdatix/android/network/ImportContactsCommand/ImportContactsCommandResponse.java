/*
 * Turns the import command's JSON answer into a list of ContactModel, after IncodingHelper.Verify
 * has thrown ModelStateException for any answer whose success flag is not true.
 */
package co.ixdatix.android.network.ImportContactsCommand;

import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportContactsCommandResponse {
    // The person's contacts as the server matched them: on Main with their id and Main name, the rest with a Basic profile
    public ArrayList<ContactModel> Contacts = new ArrayList<>();

    public static ImportContactsCommandResponse Create(JSONObject jsonObject) throws JSONException, ModelStateException, ParseException {
        IncodingHelper.Verify(jsonObject);

        ImportContactsCommandResponse response = new ImportContactsCommandResponse();
        JSONObject data = jsonObject.optJSONObject("data");
        // A missing data object or Contacts array yields an empty list rather than an error.
        JSONArray contacts = data == null ? null : data.optJSONArray("Contacts");
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            // Each entry is turned back into text for ContactModel.parse; getJSONObject throws if
            // an entry is not an object, which fails the whole response.
            response.Contacts.add(ContactModel.parse(contacts.getJSONObject(i).toString()));
        }

        return response;
    }
}
