/*
 * Holds one postal address; the JSON constructor copies six string keys and throws JSONException
 * if any is missing, while the empty constructor leaves every field null.
 */
package co.ixdatix.android.network.GetMainProfileQuery;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressModel{
	public String street1;
	public String street2;
	public String city;
	public String state;
	public String zip;
	public String country;
	
	public AddressModel() {
	}
	
	public AddressModel(JSONObject object) throws JSONException{
		street1 = object.getString("street1");
		street2 = object.getString("street2");
		city = object.getString("city");
		state = object.getString("state");
		zip = object.getString("zip");
		country = object.getString("country");
	}
}
