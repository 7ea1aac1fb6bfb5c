/*
 * Parses a user search reply into an array with one object per JSON item, after
 * IncodingHelper.Verify has run on the whole reply.
 */
package co.ixdatix.android.network.SearchUsersQuery;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUsersQueryResponse {
	public String LocationName;
	public String Name;
	public String UserId;
	public boolean HasRequest;
	public String MainId;

	public static SearchUsersQueryResponse[] Create(JSONObject data) throws JSONException, ModelStateException, ParseException {
		IncodingHelper.Verify(data);

		// A missing or null data array gives an empty array rather than null, so callers can loop
		// over the result directly.
		if (data.isNull("data")) {
			return new SearchUsersQueryResponse[0];
		}

		// getJSONArray throws JSONException if data holds anything other than an array.
		JSONArray array = data.getJSONArray("data");
		SearchUsersQueryResponse[] items = new SearchUsersQueryResponse[array.length()];
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			SearchUsersQueryResponse response = new SearchUsersQueryResponse();

			// Each getString throws if its key is missing, so one incomplete item fails the whole
			// parse and the listener gets Error.
			response.LocationName = item.getString("LocationName");
			response.Name = item.getString("Name");
			response.UserId = item.getString("UserId");

			response.MainId = item.getString("MainId");

			// HasRequest is not read from the item, so every parsed entry starts with it false.
			response.HasRequest = false;

			items[i] = response;
		}

		return items;
	}

}
