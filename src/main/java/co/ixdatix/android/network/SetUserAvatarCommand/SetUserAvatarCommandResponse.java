/*
 * Creates a SetUserAvatarCommandResponse from the JSON reply to an avatar upload, calling
 * IncodingHelper.Verify before it reads data.
 */
package co.ixdatix.android.network.SetUserAvatarCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserAvatarCommandResponse {
    public Object data;

    public static SetUserAvatarCommandResponse Create(JSONObject jsonObject) throws JSONException, ModelStateException, ParseException {
        IncodingHelper.Verify(jsonObject);

        SetUserAvatarCommandResponse response = new SetUserAvatarCommandResponse();

        // Absent or JSON-null data gives null; anything else is kept as the org.json value without
        // conversion.
        response.data = jsonObject.isNull("data") ? null : jsonObject.get("data");

        return response;
    }
}
