/*
 * Callback pair for an edit-share-packages task: Success gets the parsed response, and Error gets
 * the model-state errors.
 */
package co.ixdatix.android.network.EditSharePackagesCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IEditSharePackagesCommandListener
{
	void Success(EditSharePackagesCommandResponse result);

	void Error(JsonModelStateData[] errors);
}
