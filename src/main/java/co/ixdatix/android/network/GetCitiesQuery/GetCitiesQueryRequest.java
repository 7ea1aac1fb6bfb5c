/*
 * Builds the parameters for a city lookup: the incType marker plus each of the four text fields
 * that is not null, so null fields are left out of the request.
 */
package co.ixdatix.android.network.GetCitiesQuery;

import java.util.HashMap;

public class GetCitiesQueryRequest
{
	public String Search;
	public String Country;
	public String Latitude;
	public String Longitude;

	public HashMap<String, Object> GetParameters(Integer index)
	{
		HashMap<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("incType", "GetCitiesQuery");

		if (this.Search != null)
			parameters.put(index == -1 ? "Search" : String.format("[%s].Search", index), this.Search);

		if (this.Country != null)
			parameters.put(index == -1 ? "Country" : String.format("[%s].Country", index), this.Country);

		if (this.Latitude != null)
			parameters.put(index == -1 ? "Latitude" : String.format("[%s].Latitude", index), this.Latitude);

		if (this.Longitude != null)
			parameters.put(index == -1 ? "Longitude" : String.format("[%s].Longitude", index), this.Longitude);

		return parameters;
	}
}
