/*
 * Callbacks for a send-SMS-command task, split into a parsed server reply and the error entries
 * for a failed call.
 */
package co.ixdatix.android.network.SendSmSCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ISendSmSCommandListener
{
    public void Success(SendSmSCommandResponse result);

    public void Error(JsonModelStateData[] errors);
}
