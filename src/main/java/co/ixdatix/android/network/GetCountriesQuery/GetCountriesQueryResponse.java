/*
 * Turns a JSON reply into an array of country records. Create first has IncodingHelper.Verify
 * check the reply, then copies each object of the data array into one record, keeping the array
 * order.
 */
package co.ixdatix.android.network.GetCountriesQuery;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCountriesQueryResponse {
	public String Code;
	public String Id;
	public String Name;
	public String Dial;
	
	
	public GetCountriesQueryResponse() {
	}
	
	public static GetCountriesQueryResponse[] Create(JSONObject response) throws JSONException, ModelStateException, ParseException {
		IncodingHelper.Verify(response);

		GetCountriesQueryResponse[] result;

		// A null or missing data entry yields an empty array rather than null, so callers can loop
		// without a null check.
		if (response.isNull("data")){
			return new GetCountriesQueryResponse[0];
		}

		JSONArray jarray = response.getJSONArray("data");
		int count = jarray.length();

		result = new GetCountriesQueryResponse[count];
		
		for (int n = 0; n < count; n++) {
			JSONObject object = jarray.getJSONObject(n);
			GetCountriesQueryResponse element = new GetCountriesQueryResponse();

			// getString throws JSONException when any of these four keys is missing, which aborts
			// the whole array.
			element.Code = object.getString("Code");
			element.Id = object.getString("Id");
			element.Name = object.getString("Name");
			element.Dial = object.getString("Dial");

			result[n] = element;
		}
		
		return result;
	}

}
