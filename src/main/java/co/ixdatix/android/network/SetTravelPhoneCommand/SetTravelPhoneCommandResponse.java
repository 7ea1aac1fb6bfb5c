/*
 * Turns the JSON reply to a travel phone update into a SetTravelPhoneCommandResponse once
 * IncodingHelper.Verify has been run on it.
 */
package co.ixdatix.android.network.SetTravelPhoneCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTravelPhoneCommandResponse {
    public Object data;

    public static SetTravelPhoneCommandResponse Create(JSONObject jsonObject) throws JSONException, ModelStateException, ParseException {
        IncodingHelper.Verify(jsonObject);

        SetTravelPhoneCommandResponse response = new SetTravelPhoneCommandResponse();

        // isNull covers both a missing key and JSON null, leaving data null; other values are kept
        // as raw org.json objects.
        response.data = jsonObject.isNull("data") ? null : jsonObject.get("data");

        return response;
    }
}
