/*
 * Receives a SetUserAvatarCommandTask's outcome: the parsed response, or model-state errors when
 * it fails.
 */
package co.ixdatix.android.network.SetUserAvatarCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ISetUserAvatarCommandListener {
    void Success(SetUserAvatarCommandResponse response);

    void Error(JsonModelStateData[] error);
}
