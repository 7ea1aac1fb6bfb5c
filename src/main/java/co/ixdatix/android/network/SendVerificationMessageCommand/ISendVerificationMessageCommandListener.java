/*
 * Callbacks for a send-verification-message task: one takes the parsed reply, the other takes the
 * error entries.
 */
package co.ixdatix.android.network.SendVerificationMessageCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ISendVerificationMessageCommandListener
{
    public void Success(SendVerificationMessageCommandResponse result);

    public void Error(JsonModelStateData[] errors);
}
