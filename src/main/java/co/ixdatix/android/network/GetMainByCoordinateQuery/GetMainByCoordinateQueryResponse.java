/*
 * Parses a coordinate-lookup reply into an array of location records. Create verifies the reply
 * through IncodingHelper.Verify and returns an empty array when data is null or absent. Otherwise
 * it fills one record per element of the data array, in order.
 */
package co.ixdatix.android.network.GetMainByCoordinateQuery;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMainByCoordinateQueryResponse {
	public String LocationId;
	public String CountryCode;
	public String CountryName;
	public String CityCode;
	public String CityName;
	public Double Distance;
	
	
	public GetMainByCoordinateQueryResponse() {
	}
	
	public static GetMainByCoordinateQueryResponse[] Create(JSONObject response) throws JSONException, ModelStateException, ParseException {
		IncodingHelper.Verify(response);

		GetMainByCoordinateQueryResponse[] result;

		if (response.isNull("data")){
			return new GetMainByCoordinateQueryResponse[0];
		}

		JSONArray jarray = response.getJSONArray("data");
		int count = jarray.length();

		result = new GetMainByCoordinateQueryResponse[count];
		
		for (int n = 0; n < count; n++) {
			JSONObject object = jarray.getJSONObject(n);
			GetMainByCoordinateQueryResponse element = new GetMainByCoordinateQueryResponse();

			element.LocationId = object.getString("LocationId");
			element.CountryCode = object.getString("CountryCode");
			element.CountryName = object.getString("CountryName");
			element.CityCode = object.getString("CityCode");
			element.CityName = object.getString("CityName");
			// getDouble accepts a number or a numeric string; a missing key, or a value that is
			// not a number, throws JSONException and no partial array is returned.
			element.Distance = object.getDouble("Distance");

			result[n] = element;
		}
		
		return result;
	}

}
