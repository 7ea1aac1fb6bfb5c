/*
 * Holds one phone number and its type; the JSON constructor needs both keys and throws
 * JSONException otherwise.
 */
package co.ixdatix.android.network.GetMainProfileQuery;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneModel{
	public String phone;
	public String type;
	
	public PhoneModel() {
	}
	
	public PhoneModel(JSONObject object) throws JSONException{
		phone = object.getString("phone");
		type = object.getString("type");
	}
}
