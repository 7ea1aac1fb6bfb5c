/*
 * Builds the parameters for a wallet-creation push. It has no fields, so the map holds only
 * incType and index has no effect.
 */
package co.ixdatix.android.network.CreateBlockchainWalletCommand;

import java.util.HashMap;

public class CreateBlockchainWalletCommandRequest{
	public HashMap<String, Object> GetParameters(Integer index){
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("incType", "CreateBlockchainWalletCommand");

		return parameters;
	}
}
