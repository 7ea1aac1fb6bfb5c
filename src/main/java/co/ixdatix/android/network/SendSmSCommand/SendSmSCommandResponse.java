/*
 * Turns a server JSON reply for the send-SMS command into a response object once
 * IncodingHelper.Verify has accepted it. If Verify throws, no object is built.
 */
package co.ixdatix.android.network.SendSmSCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSmSCommandResponse
{
    public Object data;
    
    public static SendSmSCommandResponse Create(JSONObject json) throws JSONException, ModelStateException, ParseException
    {
        IncodingHelper.Verify(json);
        
        SendSmSCommandResponse result = new SendSmSCommandResponse();
        

        // isNull is true both when "data" is missing and when it holds JSON null, so either case
        // stores Java null.
        result.data = json.isNull("data") ? null : json.get("data");
        

        return result;
    }

}
