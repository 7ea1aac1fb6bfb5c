/*
 * Parses a verified JSON reply into an array of feed entries, with one entry for each element of
 * the data array, in the same order.
 */
package co.ixdatix.android.network.GetMyFeedQuery;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyFeedQueryResponse {

	public String FeedId;
	public String ToUserFullName;
	public String ToUser;
	public String FromUserFullName;
	public String FromUserId;
	public String CreateDate;
	public int Type;
	public double CreateDateUtcUnix;
	public boolean IsRead;
	public boolean HasRequestFirst;
	public boolean HasRequestSecond;

	public static GetMyFeedQueryResponse[] Create(JSONObject response)
			throws JSONException, ModelStateException, ParseException {

		IncodingHelper.Verify(response);

		GetMyFeedQueryResponse[] result;

		// A null or absent data member yields an empty array rather than null, so callers can
		// iterate without a check.
		if (response.isNull("data"))
			result = new GetMyFeedQueryResponse[0];
		else {

			JSONArray items = response.getJSONArray("data");
			GetMyFeedQueryResponse[] arr = new GetMyFeedQueryResponse[items
					.length()];

			for (int i = 0; i < items.length(); i++) {

				// All eleven keys are required; one missing value, or one that can't be coerced to
				// its field's type, throws JSONException and fails the whole reply, not just that
				// entry.
				JSONObject item = items.getJSONObject(i);
				GetMyFeedQueryResponse model = new GetMyFeedQueryResponse();
				model.FeedId = item.getString("FeedId");
				model.ToUserFullName = item.getString("ToUserFullName");
				model.ToUser = item.getString("ToUser");
				model.FromUserFullName = item.getString("FromUserFullName");
				model.FromUserId = item.getString("FromUserId");
				model.CreateDate = item.getString("CreateDate");
				model.Type = item.getInt("Type");
				// The timestamp is kept twice: CreateDate as the raw string and CreateDateUtcUnix
				// as a double.
				model.CreateDateUtcUnix = item.getDouble("CreateDateUtcUnix");
				model.IsRead = item.getBoolean("IsRead");
				model.HasRequestFirst = item.getBoolean("HasRequestFirst");
				model.HasRequestSecond = item.getBoolean("HasRequestSecond");

				arr[i] = model;
			}

			result = arr;
		}

		return result;
	}

}
