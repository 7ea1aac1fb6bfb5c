/*
 * Receives a SetTravelModeStateCommandTask's outcome: its parsed response or an array of
 * model-state errors.
 */
package co.ixdatix.android.network.SetTravelModeStateCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ISetTravelModeStateCommandListener {
    void Success(SetTravelModeStateCommandResponse response);

    void Error(JsonModelStateData[] error);
}
