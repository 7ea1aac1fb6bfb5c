/*
 * Callback pair for the sign-out task: a parsed response on success, or model-state errors.
 */
package co.ixdatix.android.network.SignOutCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ISignOutCommandListener 
{
	void Success(SignOutCommandResponse data);
	void Error(JsonModelStateData[] state);
}
