/*
 * Callback pair for a completeness query: Success gets the parsed flags, and Error gets the
 * model-state errors.
 */
package co.ixdatix.android.network.GetCompletenessPercentageQuery;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IGetCompletenessPercentageQueryListener
{
	void Success(GetCompletenessPercentageQueryResponse result);

	void Error(JsonModelStateData[] errors);
}
