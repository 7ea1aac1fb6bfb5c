/*
 * Parses the server's reply to a travel mode change into a SetTravelModeStateCommandResponse,
 * running IncodingHelper.Verify before anything is read.
 */
package co.ixdatix.android.network.SetTravelModeStateCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTravelModeStateCommandResponse {
    public Object data;

    public static SetTravelModeStateCommandResponse Create(JSONObject jsonObject) throws JSONException, ModelStateException, ParseException {
        IncodingHelper.Verify(jsonObject);

        SetTravelModeStateCommandResponse response = new SetTravelModeStateCommandResponse();

        // data stays null for both an absent key and JSON null; any other value is stored exactly
        // as org.json returns it.
        response.data = jsonObject.isNull("data") ? null : jsonObject.get("data");

        return response;
    }
}
