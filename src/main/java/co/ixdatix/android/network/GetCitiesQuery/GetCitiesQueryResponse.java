/*
 * Parses a city-lookup reply into an array of cities. IncodingHelper.Verify checks the reply
 * first. A null or missing data value yields an empty array. Otherwise data must be a JSON array
 * in which each element is an object holding all six string fields.
 */
package co.ixdatix.android.network.GetCitiesQuery;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCitiesQueryResponse
{
	public String LocationId;
	public String CountryCode;
	public String CityCode;
	public String CountryName;
	public String CityName;
	public String State;

	public static GetCitiesQueryResponse[] Create(JSONObject jsonModel) throws JSONException, ModelStateException, ParseException
	{
		IncodingHelper.Verify(jsonModel);
		if (jsonModel.isNull("data")) return new GetCitiesQueryResponse[0];

		JSONArray jsonArray = jsonModel.getJSONArray("data");
		GetCitiesQueryResponse[] result = new GetCitiesQueryResponse[jsonArray.length()];

		for (int index = 0; index < jsonArray.length(); index++)
		{
			JSONObject jsonObject = jsonArray.getJSONObject(index);
			GetCitiesQueryResponse itemResult = new GetCitiesQueryResponse();

			// getString throws when a field is missing, so one incomplete city fails the whole
			// parse and no partial array is returned.
			itemResult.LocationId = jsonObject.getString("LocationId");

			itemResult.CountryCode = jsonObject.getString("CountryCode");

			itemResult.CityCode = jsonObject.getString("CityCode");

			itemResult.CountryName = jsonObject.getString("CountryName");

			itemResult.CityName = jsonObject.getString("CityName");

			itemResult.State = jsonObject.getString("State");

			result[index] = itemResult;
		}
		return result;
	}
}
