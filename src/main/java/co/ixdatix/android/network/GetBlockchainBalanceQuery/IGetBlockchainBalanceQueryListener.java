/*
 * Callback pair for a balance query: Success gets the parsed response, and Error gets the
 * model-state errors.
 */
package co.ixdatix.android.network.GetBlockchainBalanceQuery;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IGetBlockchainBalanceQueryListener
{
	void Success(GetBlockchainBalanceResponse result);

	void Error(JsonModelStateData[] errors);
}
