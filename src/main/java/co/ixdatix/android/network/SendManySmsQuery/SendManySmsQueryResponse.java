/*
 * Parses a bulk SMS reply into phone and message pairs, one for each JSON item, after
 * IncodingHelper.Verify has run on the reply.
 */
package co.ixdatix.android.network.SendManySmsQuery;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendManySmsQueryResponse {
	public String Phone;
	public String Message;

	public static SendManySmsQueryResponse[] Create(JSONObject data) throws JSONException, ModelStateException, ParseException {
		IncodingHelper.Verify(data);

		// A missing or null data key gives an empty array instead of null.
		if (data.isNull("data")) {
			return new SendManySmsQueryResponse[0];
		}

		JSONArray array = data.getJSONArray("data");
		SendManySmsQueryResponse[] items = new SendManySmsQueryResponse[array.length()];
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			SendManySmsQueryResponse response = new SendManySmsQueryResponse();

			// Both keys are required, and a missing one throws JSONException, which fails the
			// entire array.
			response.Phone = item.getString("Phone");
			response.Message = item.getString("Message");

			items[i] = response;
		}

		return items;
	}

}
