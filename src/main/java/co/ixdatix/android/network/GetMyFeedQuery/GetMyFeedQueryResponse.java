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

		if (response.isNull("data"))
			result = new GetMyFeedQueryResponse[0];
		else {

			JSONArray j = response.getJSONArray("data");
			GetMyFeedQueryResponse[] arr = new GetMyFeedQueryResponse[j
					.length()];

			for (int i = 0; i < j.length(); i++) {

				JSONObject _j = j.getJSONObject(i);
				GetMyFeedQueryResponse model = new GetMyFeedQueryResponse();
				model.FeedId = _j.getString("FeedId");
				model.ToUserFullName = _j.getString("ToUserFullName");
				model.ToUser = _j.getString("ToUser");
				model.FromUserFullName = _j.getString("FromUserFullName");
				model.FromUserId = _j.getString("FromUserId");
				model.CreateDate = _j.getString("CreateDate");
				model.Type = _j.getInt("Type");
				model.CreateDateUtcUnix = _j.getDouble("CreateDateUtcUnix");
				model.IsRead = _j.getBoolean("IsRead");
				model.HasRequestFirst = _j.getBoolean("HasRequestFirst");
				model.HasRequestSecond = _j.getBoolean("HasRequestSecond");

				arr[i] = model;
			}

			result = arr;
		}

		return result;
	}

}
