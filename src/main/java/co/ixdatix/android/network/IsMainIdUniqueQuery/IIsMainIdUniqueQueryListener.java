/*
 * Callback pair for the main id uniqueness query: a parsed response on success, or model-state
 * entries on error.
 */
package co.ixdatix.android.network.IsMainIdUniqueQuery;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IIsMainIdUniqueQueryListener {
    void Success(IsMainIdUniqueQueryResponse response);
    void Error(JsonModelStateData[] dataItem);
}
