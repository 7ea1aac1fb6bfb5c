/*
 * Receives the outcome of the setting-change task: a parsed reply, or model-state error entries.
 */
package co.ixdatix.android.network.AddOrEditSettingCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IAddOrEditSettingCommandListener {
    void Success(AddOrEditSettingCommandResponse response);

    void Error(JsonModelStateData[] modelstate);
}
