/*
 * Callback pair for a city lookup: Success gets the cities found, and Error gets the model-state
 * errors.
 */
package co.ixdatix.android.network.GetCitiesQuery;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IGetCitiesQueryListener
{
	void Success(GetCitiesQueryResponse[] result);

	void Error(JsonModelStateData[] errors);
}
