/*
 * Receives search results as an array through Success, or model-state entries through Error.
 */
package co.ixdatix.android.network.SearchUsersQuery;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ISearchUsersQueryListener {
    void Success(SearchUsersQueryResponse[] data);

    void Error(JsonModelStateData[] errors);
}
