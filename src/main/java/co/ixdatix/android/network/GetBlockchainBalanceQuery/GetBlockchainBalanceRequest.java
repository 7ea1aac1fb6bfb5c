/*
 * Builds the parameters for a balance query, which carry only the incType marker; the index
 * argument is not used.
 */
package co.ixdatix.android.network.GetBlockchainBalanceQuery;

import java.util.HashMap;

public class GetBlockchainBalanceRequest
{
	public HashMap<String, Object> GetParameters(Integer index)
	{
		HashMap<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("incType", "GetBlockchainBalanceQuery");

		return parameters;
	}
}
