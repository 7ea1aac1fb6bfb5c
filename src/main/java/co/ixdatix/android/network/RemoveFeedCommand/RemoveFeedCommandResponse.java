/*
 * Wraps the server's JSON reply for a feed removal, running IncodingHelper.Verify on it before the
 * payload is read.
 */
package co.ixdatix.android.network.RemoveFeedCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveFeedCommandResponse {
	public Object data;

	public static RemoveFeedCommandResponse Create(JSONObject data) throws JSONException, ModelStateException, ParseException {
		IncodingHelper.Verify(data);

		RemoveFeedCommandResponse response = new RemoveFeedCommandResponse();
		// A missing or JSON-null data key gives null; any other value is stored as the object
		// org.json produced for it.
		response.data = data.isNull("data") ? null : data.get("data");

		return response;
	}

}
