/*
 * Builds the parameter map for a countries query; it only carries the query type, so index goes
 * unused.
 */
package co.ixdatix.android.network.GetCountriesQuery;

import java.util.HashMap;

public class GetCountriesQueryRequest {
	public HashMap<String,  Object> GetParameters(Integer index) {
		HashMap<String,  Object> parameters = new HashMap<String,  Object>();
		parameters.put("incType", "GetCountriesQuery");
		return parameters;
	}
}
