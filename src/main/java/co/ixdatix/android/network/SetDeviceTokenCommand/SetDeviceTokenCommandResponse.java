/*
 * Creates a set-device-token response from server JSON, but only after IncodingHelper.Verify
 * passes. A ModelStateException or JSONException from Verify goes to the caller.
 */
package co.ixdatix.android.network.SetDeviceTokenCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDeviceTokenCommandResponse
{
    public Object data;
    
    public static SetDeviceTokenCommandResponse Create(JSONObject json) throws JSONException, ModelStateException, ParseException
    {
        IncodingHelper.Verify(json);
        
        SetDeviceTokenCommandResponse result = new SetDeviceTokenCommandResponse();
        

        // Both a missing "data" key and JSON null end up as Java null. Otherwise the raw org.json
        // value is kept without conversion.
        result.data = json.isNull("data") ? null : json.get("data");
        

        return result;
    }

}
