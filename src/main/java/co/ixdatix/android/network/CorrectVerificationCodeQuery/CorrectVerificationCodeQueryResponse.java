/*
 * Builds the result of the verification check from the server reply after IncodingHelper.Verify
 * accepts it.
 */
package co.ixdatix.android.network.CorrectVerificationCodeQuery;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CorrectVerificationCodeQueryResponse{
	public static CorrectVerificationCodeQueryResponse Create(JSONObject jsonObject) throws JSONException, ModelStateException, ParseException {
		IncodingHelper.Verify(jsonObject);
		CorrectVerificationCodeQueryResponse result = new CorrectVerificationCodeQueryResponse();


		// isNull is true for a missing key or a JSON null, and in that case Value stays false.
		if(jsonObject.isNull("data")) return result;
		// data is read as text and parsed again into an object. A missing Value key makes
		// getBoolean throw JSONException.
		JSONObject data = new JSONObject(jsonObject.getString("data"));
		
		result.Value = data.getBoolean("Value");
		return result;
	}

	public boolean Value = false;
}
