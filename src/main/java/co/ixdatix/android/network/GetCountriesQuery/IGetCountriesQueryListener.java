/*
 * Callback pair for a countries query: Error receives error states, Success the parsed records.
 */
package co.ixdatix.android.network.GetCountriesQuery;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IGetCountriesQueryListener {
	public void Error(JsonModelStateData[] errors);
	public void Success(GetCountriesQueryResponse[] responses);
}
