/*
 * Builds the form parameters for the phone number query, with incType always set to name the
 * query.
 */
package co.ixdatix.android.network.IsExistUniquePhoneNumder;

import java.util.HashMap;

public class IsExistUniquePhoneNumderRequest {
	public String Phone;
	public HashMap<String, Object> GetParameters(Integer i) {
		HashMap<String, Object> data = new HashMap<>();
		data.put("incType", "IsExistUniquePhoneNumder");
		// A null Phone is left out entirely. An i of -1 gives the key Phone, and an i of 0 gives
		// [0].Phone.
		if (Phone != null)
			data.put(i == -1 ? "Phone" : String.format("[%s].Phone", i),
					Phone);
		return data;
	}
}
