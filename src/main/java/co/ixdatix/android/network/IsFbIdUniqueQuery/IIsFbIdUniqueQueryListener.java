/*
 * Callback pair for the Facebook token uniqueness query: a parsed response on success, or
 * model-state entries on error.
 */
package co.ixdatix.android.network.IsFbIdUniqueQuery;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IIsFbIdUniqueQueryListener {
    void Success(IsFbIdUniqueQueryResponse response);
    void Error(JsonModelStateData[] dataItem);
}
