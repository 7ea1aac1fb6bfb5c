/*
 * Builds the parameters for a completeness query, which carry only the incType marker; the index
 * argument is not used.
 */
package co.ixdatix.android.network.GetCompletenessPercentageQuery;

import java.util.HashMap;

public class GetCompletenessPercentageQueryRequest
{
	public HashMap<String, Object> GetParameters(Integer index)
	{
		HashMap<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("incType", "GetCompletenessPercentageQuery");

		return parameters;
	}
}
