/*
 * Turns the server's reply to a setting change into a response once IncodingHelper.Verify accepts
 * it, passing any ModelStateException on to the caller. No field is read from the reply, so data
 * is left null.
 */
package co.ixdatix.android.network.AddOrEditSettingCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrEditSettingCommandResponse{
	public static AddOrEditSettingCommandResponse Create(JSONObject jsonObject) throws JSONException, ModelStateException, ParseException {
		IncodingHelper.Verify(jsonObject);
		AddOrEditSettingCommandResponse result = new AddOrEditSettingCommandResponse();


		return result;
	}
	public Object data; 
}
