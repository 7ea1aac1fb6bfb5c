/*
 * Callback pair for the sign-in task: a parsed response on success, or model-state errors.
 */
package co.ixdatix.android.network.SingInCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ISingInCommandListener 
{
	void Success(SingInCommandResponse data);
	void Error(JsonModelStateData[] state);
}
