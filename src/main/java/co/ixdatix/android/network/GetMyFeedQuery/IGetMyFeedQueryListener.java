/*
 * Receives the feed entries through Success, or model-state errors through Error.
 */
package co.ixdatix.android.network.GetMyFeedQuery;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IGetMyFeedQueryListener {

    void Success(GetMyFeedQueryResponse[] response);

    void Error(JsonModelStateData[] errors);

}
