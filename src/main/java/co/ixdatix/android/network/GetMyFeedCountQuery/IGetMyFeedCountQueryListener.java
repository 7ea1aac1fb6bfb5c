/*
 * Receives the feed-count result through Success, or model-state errors through Error.
 */
package co.ixdatix.android.network.GetMyFeedCountQuery;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IGetMyFeedCountQueryListener {

    void Success(GetMyFeedCountQueryResponse response);

    void Error(JsonModelStateData[] errors);

}
