/*
 * Callback pair through which a share-package task reports either a parsed response or an array of
 * model-state errors.
 */
package co.ixdatix.android.network.SharePackageCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ISharePackageCommandListener 
{
	void Success(SharePackageCommandResponse data);
	void Error(JsonModelStateData[] state);
}
