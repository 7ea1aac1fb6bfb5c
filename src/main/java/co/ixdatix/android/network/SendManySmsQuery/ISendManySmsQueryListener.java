/*
 * Receives the reply to a bulk SMS query as an array through Success, or model-state entries
 * through Error.
 */
package co.ixdatix.android.network.SendManySmsQuery;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ISendManySmsQueryListener {
    void Success(SendManySmsQueryResponse[] data);

    void Error(JsonModelStateData[] errors);
}
