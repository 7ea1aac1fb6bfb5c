/*
 * Builds the feed-count result from a JSON reply. The reply first goes through
 * IncodingHelper.Verify, and then its data member supplies the activity and request counts.
 */
package co.ixdatix.android.network.GetMyFeedCountQuery;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMyFeedCountQueryResponse {

	public int ActivityCount;
	public int RequestCount;

	public static GetMyFeedCountQueryResponse Create(JSONObject response)
			throws JSONException, ModelStateException, ParseException {

		IncodingHelper.Verify(response);

		GetMyFeedCountQueryResponse result;

		// A null or absent data member gives a result with both counts left at 0.
		if (response.isNull("data"))
			result = new GetMyFeedCountQueryResponse();
		else {

			// data is read as a string and parsed again as an object; a missing count key throws
			// JSONException.
			JSONObject data = new JSONObject(response.getString("data"));
			GetMyFeedCountQueryResponse model = new GetMyFeedCountQueryResponse();
			model.ActivityCount = data.getInt("ActivityCount");
			model.RequestCount = data.getInt("RequestCount");

			result = model;
		}

		return result;
	}

}
