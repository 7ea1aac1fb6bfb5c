/*
 * Reads three Boolean flags from a completeness reply after IncodingHelper.Verify checks it; when
 * data is null or missing, every flag stays null.
 */
package co.ixdatix.android.network.GetCompletenessPercentageQuery;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCompletenessPercentageQueryResponse
{
	public Boolean Business;
	public Boolean Invite;
	public Boolean Social;

	public static GetCompletenessPercentageQueryResponse Create(JSONObject jsonModel) throws JSONException, ModelStateException, ParseException
	{
		IncodingHelper.Verify(jsonModel);
		if (jsonModel.isNull("data")) return new GetCompletenessPercentageQueryResponse();

		// data is read as text and parsed again as a JSON object, so it can arrive as a
		// JSON-encoded string; getBoolean throws if any of the three keys is missing.
		JSONObject jsonData = new JSONObject(jsonModel.getString("data"));
		GetCompletenessPercentageQueryResponse result = new GetCompletenessPercentageQueryResponse();

		result.Business = jsonData.getBoolean("Business");

		result.Invite = jsonData.getBoolean("Invite");

		result.Social = jsonData.getBoolean("Social");

		return result;
	}
}
