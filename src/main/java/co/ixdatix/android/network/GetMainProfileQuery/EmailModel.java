/*
 * Holds one email address; type defaults to email, and the JSON constructor reads only the email
 * key.
 */
package co.ixdatix.android.network.GetMainProfileQuery;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailModel{
	public String email;
	public String type = "email";

	public EmailModel() {
	}
	
	public EmailModel(JSONObject object) throws JSONException{
		email = object.getString("email");

	}
}
