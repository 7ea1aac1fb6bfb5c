/*
 * Builds the parameter map for a coordinate lookup, adding the query type plus each field that is
 * not null.
 */
package co.ixdatix.android.network.GetMainByCoordinateQuery;

import java.util.HashMap;

public class GetMainByCoordinateQueryRequest {
	public String Latitude;
	public String Longitude;
	public String Country;
	public HashMap<String,  Object> GetParameters(Integer index) {
		HashMap<String,  Object> parameters = new HashMap<String,  Object>();
		parameters.put("incType", "GetMainByCoordinateQuery");
		if (Latitude != null) {
			// An index of -1 gives plain keys; any other index prefixes the key, so index 2 gives
			// "[2].Latitude".
			parameters.put(index == -1 ? "Latitude" : String.format("[%s].Latitude", index), Latitude);
		}
		if (Longitude != null) {
			parameters.put(index == -1 ? "Longitude" : String.format("[%s].Longitude", index), Longitude);
		}
		if (Country != null) {
			parameters.put(index == -1 ? "Country" : String.format("[%s].Country", index), Country);
		}
		return parameters;
	}
}
