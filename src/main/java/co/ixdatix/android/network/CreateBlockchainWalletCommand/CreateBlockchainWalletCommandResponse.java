/*
 * Wraps the server's reply to a wallet-creation push after IncodingHelper.Verify accepts it.
 */
package co.ixdatix.android.network.CreateBlockchainWalletCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBlockchainWalletCommandResponse{
	public static CreateBlockchainWalletCommandResponse Create(JSONObject jsonObject) throws JSONException, ModelStateException, ParseException {
		IncodingHelper.Verify(jsonObject);
		CreateBlockchainWalletCommandResponse result = new CreateBlockchainWalletCommandResponse();


		// data keeps the raw value, which may be an object, array, string or number. A missing key
		// and a JSON null both give null.
		result.data = 					jsonObject.isNull("data") ? null : jsonObject.get("data");
		return result;
	}
	public Object data; 
}
