/*
 * Turns the server's JSON reply into a response object, calling IncodingHelper.Verify on the whole
 * reply before any field is read.
 */
package co.ixdatix.android.network.RecoveryPasswordCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryPasswordCommandResponse {
	public Object data;

	public static RecoveryPasswordCommandResponse Create(JSONObject data) throws JSONException, ModelStateException, ParseException {
		IncodingHelper.Verify(data);

		RecoveryPasswordCommandResponse response = new RecoveryPasswordCommandResponse();
		// The payload stays untyped: a missing key or JSON null yields null, and anything else is
		// kept as org.json parsed it, such as a String, number, JSONObject or JSONArray.
		response.data = data.isNull("data") ? null : data.get("data");

		return response;
	}

}
