/*
 * Turns a server JSON reply into an edit-command response. IncodingHelper.Verify checks the reply
 * first, then the data value is kept as is, whatever JSON type it holds.
 */
package co.ixdatix.android.network.EditSharePackagesCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSharePackagesCommandResponse
{
	public Object data;

	public static EditSharePackagesCommandResponse Create(JSONObject jsonModel) throws JSONException, ModelStateException, ParseException
	{
		IncodingHelper.Verify(jsonModel);

		EditSharePackagesCommandResponse result = new EditSharePackagesCommandResponse();

		// A missing key and a JSON null both give a null data.
		result.data = jsonModel.isNull("data") ? null : jsonModel.get("data");

		return result;
	}
}
