/*
 * Builds the main-profile query parameters, which hold only the query type; index goes unused.
 */
package co.ixdatix.android.network.GetMainProfileQuery;

import java.util.HashMap;

public class GetMainProfileQueryRequest {
	public HashMap<String,  Object> GetParameters(Integer index) {
		HashMap<String,  Object> parameters = new HashMap<String,  Object>();
		parameters.put("incType", "GetMainProfileQuery");
		return parameters;
	}
}
