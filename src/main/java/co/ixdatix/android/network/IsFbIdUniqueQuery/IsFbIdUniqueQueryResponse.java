/*
 * Turns a Facebook token query reply into a uniqueness flag after IncodingHelper.Verify has
 * checked the envelope.
 */
package co.ixdatix.android.network.IsFbIdUniqueQuery;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class IsFbIdUniqueQueryResponse {
	public boolean isUnique = false;
	
	public static IsFbIdUniqueQueryResponse Create(JSONObject raw) throws JSONException, ModelStateException, ParseException {
		IncodingHelper.Verify(raw);
		// When data is missing or JSON null, the response keeps its default isUnique of false.
		if (raw.isNull("data"))
			return new IsFbIdUniqueQueryResponse();
		// The data field is taken as text and parsed again, and Value supplies the flag.
		JSONObject jsonData = new JSONObject(raw.getString("data"));
		IsFbIdUniqueQueryResponse data = new IsFbIdUniqueQueryResponse();
		data.isUnique = jsonData.getBoolean("Value");
		return data;
	}
}
