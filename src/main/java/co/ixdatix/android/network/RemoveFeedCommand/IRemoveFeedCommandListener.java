/*
 * Receives a feed removal outcome: Success with the parsed response, or Error with model-state
 * entries.
 */
package co.ixdatix.android.network.RemoveFeedCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IRemoveFeedCommandListener {
    void Success(RemoveFeedCommandResponse data);

    void Error(JsonModelStateData[] errors);
}
