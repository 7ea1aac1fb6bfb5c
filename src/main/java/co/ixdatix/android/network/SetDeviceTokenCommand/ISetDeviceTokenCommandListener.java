/*
 * Callbacks for a set-device-token task, one for the parsed reply and one for error entries.
 */
package co.ixdatix.android.network.SetDeviceTokenCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ISetDeviceTokenCommandListener
{
    public void Success(SetDeviceTokenCommandResponse result);

    public void Error(JsonModelStateData[] errors);
}
