/*
 * Turns a main id query reply into a uniqueness flag after IncodingHelper.Verify has checked the
 * envelope.
 */
package co.ixdatix.android.network.IsMainIdUniqueQuery;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class IsMainIdUniqueQueryResponse {
	public boolean isUnique = false;
	
	public static IsMainIdUniqueQueryResponse Create(JSONObject raw) throws JSONException, ModelStateException, ParseException {
		IncodingHelper.Verify(raw);
		// A missing or JSON-null data field returns a response whose isUnique stays false.
		if (raw.isNull("data"))
			return new IsMainIdUniqueQueryResponse();
		// The data field is read as text and parsed again as an object, and Value supplies the
		// flag.
		JSONObject jsonData = new JSONObject(raw.getString("data"));
		IsMainIdUniqueQueryResponse data = new IsMainIdUniqueQueryResponse();
		data.isUnique = jsonData.getBoolean("Value");
		return data;
	}
}
