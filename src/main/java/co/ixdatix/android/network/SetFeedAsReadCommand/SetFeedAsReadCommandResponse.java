/*
 * Builds a SetFeedAsReadCommandResponse from the server's JSON reply once IncodingHelper.Verify
 * has been run on it, keeping the reply's data field as it is.
 */
package co.ixdatix.android.network.SetFeedAsReadCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFeedAsReadCommandResponse {
    public Object data;

    public static SetFeedAsReadCommandResponse Create(JSONObject jsonObject) throws JSONException, ModelStateException, ParseException {
        IncodingHelper.Verify(jsonObject);

        SetFeedAsReadCommandResponse response = new SetFeedAsReadCommandResponse();

        // A missing key and a JSON null both yield null; any other value, such as a JSONObject or
        // String, is kept without conversion.
        response.data = jsonObject.isNull("data") ? null : jsonObject.get("data");

        return response;
    }
}
