/*
 * Callback pair for the first sign-up step: a parsed response on success, or model-state errors.
 */
package co.ixdatix.android.network.SignUpStep1Command;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ISignUpStep1CommandListener 
{
	void Success(SignUpStep1CommandResponse data);
	void Error(JsonModelStateData[] state);
}
