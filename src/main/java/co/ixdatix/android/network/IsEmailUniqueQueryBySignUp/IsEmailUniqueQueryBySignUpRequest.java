/*
 * Builds the form parameters for the email uniqueness query, with incType always set to name the
 * query.
 */
package co.ixdatix.android.network.IsEmailUniqueQueryBySignUp;

import java.util.HashMap;

public class IsEmailUniqueQueryBySignUpRequest {
	public String Email;
	public HashMap<String, Object> GetParameters(Integer i) {
		HashMap<String, Object> data = new HashMap<>();
		data.put("incType", "IsEmailUniqueQueryBySignUp");
		// A null Email is left out, so only incType is sent. An i of -1 gives the plain key Email,
		// and an i of 2 gives [2].Email.
		if (Email != null)
			data.put(i == -1 ? "Email" : String.format("[%s].Email", i),
					Email);
		return data;
	}
}
