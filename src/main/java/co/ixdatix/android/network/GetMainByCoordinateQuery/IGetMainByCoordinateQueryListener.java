/*
 * Callback pair for a coordinate lookup: Error gets error states, Success the parsed location
 * records.
 */
package co.ixdatix.android.network.GetMainByCoordinateQuery;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IGetMainByCoordinateQueryListener {
	public void Error(JsonModelStateData[] errors);
	public void Success(GetMainByCoordinateQueryResponse[] responses);
}
