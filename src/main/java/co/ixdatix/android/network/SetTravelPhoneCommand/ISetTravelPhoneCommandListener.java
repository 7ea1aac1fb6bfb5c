/*
 * Receives a SetTravelPhoneCommandTask's outcome: the parsed response on success, model-state
 * errors on failure.
 */
package co.ixdatix.android.network.SetTravelPhoneCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ISetTravelPhoneCommandListener {
    void Success(SetTravelPhoneCommandResponse response);

    void Error(JsonModelStateData[] error);
}
