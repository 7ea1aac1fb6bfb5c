/*
 * Callbacks for a SetFacebookIdCommand task: the parsed reply on success, or the error entries.
 */
package co.ixdatix.android.network.SetFacebookIdCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ISetFacebookIdCommandListener
{
    public void Success(SetFacebookIdCommandResponse result);

    public void Error(JsonModelStateData[] errors);
}
