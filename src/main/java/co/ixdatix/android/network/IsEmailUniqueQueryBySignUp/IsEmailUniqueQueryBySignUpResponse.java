/*
 * Turns a query reply envelope into an email uniqueness flag once IncodingHelper.Verify has
 * checked the envelope and passed on any exception it throws.
 */
package co.ixdatix.android.network.IsEmailUniqueQueryBySignUp;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class IsEmailUniqueQueryBySignUpResponse {
	public boolean isUnique = false;
	
	public static IsEmailUniqueQueryBySignUpResponse Create(JSONObject raw) throws JSONException, ModelStateException, ParseException {
		IncodingHelper.Verify(raw);
		// org.json treats a missing key and a JSON null alike here, so either one yields a
		// response with isUnique left false.
		if (raw.isNull("data"))
			return new IsEmailUniqueQueryBySignUpResponse();
		// The data field is read as text and parsed again as an object whose Value entry holds the
		// flag.
		JSONObject jsonData = new JSONObject(raw.getString("data"));
		IsEmailUniqueQueryBySignUpResponse data = new IsEmailUniqueQueryBySignUpResponse();
		data.isUnique = jsonData.getBoolean("Value");
		return data;
	}
}
