/*
 * Receives the outcome of a SetFeedAsReadCommandTask: the parsed response, or model-state errors
 * describing the failure.
 */
package co.ixdatix.android.network.SetFeedAsReadCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ISetFeedAsReadCommandListener {
    void Success(SetFeedAsReadCommandResponse response);

    void Error(JsonModelStateData[] error);
}
