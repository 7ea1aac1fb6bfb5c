/*
 * Receives a task's outcome: Success with the parsed response object, or Error with model-state
 * entries.
 */
package co.ixdatix.android.network.RecoveryPasswordCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IRecoveryPasswordCommandListener {
    void Success(RecoveryPasswordCommandResponse data);

    void Error(JsonModelStateData[] errors);
}
