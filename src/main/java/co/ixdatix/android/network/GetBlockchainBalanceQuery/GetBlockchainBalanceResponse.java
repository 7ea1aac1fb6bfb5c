/*
 * Wraps the server reply to a balance query. After IncodingHelper.Verify checks the reply, the
 * data value is kept untyped, or set to null when it is missing or JSON null.
 */
package co.ixdatix.android.network.GetBlockchainBalanceQuery;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBlockchainBalanceResponse
{
	public Object data;

	public static GetBlockchainBalanceResponse Create(JSONObject jsonModel) throws JSONException, ModelStateException, ParseException
	{
		IncodingHelper.Verify(jsonModel);

		GetBlockchainBalanceResponse result = new GetBlockchainBalanceResponse();

		result.data = jsonModel.isNull("data") ? null : jsonModel.get("data");

		return result;
	}
}
