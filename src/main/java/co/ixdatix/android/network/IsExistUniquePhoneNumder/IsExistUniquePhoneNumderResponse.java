/*
 * Turns a phone number query reply into a nullable flag after IncodingHelper.Verify has checked
 * the whole envelope.
 */
package co.ixdatix.android.network.IsExistUniquePhoneNumder;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class IsExistUniquePhoneNumderResponse {
	/**
	 * Boxed on purpose of the code path: it stays null when data is null or missing, so unboxing
	 * it without a null check throws.
	 */
	public Boolean Value;
	
	public static IsExistUniquePhoneNumderResponse Create(JSONObject raw) throws JSONException, ModelStateException, ParseException {
		IncodingHelper.Verify(raw);
		if (raw.isNull("data"))
			return new IsExistUniquePhoneNumderResponse();
		// The data field is read as text and parsed again as an object carrying Value.
		JSONObject jsonData = new JSONObject(raw.getString("data"));
		IsExistUniquePhoneNumderResponse data = new IsExistUniquePhoneNumderResponse();
		data.Value = jsonData.getBoolean("Value");
		return data;
	}
}
