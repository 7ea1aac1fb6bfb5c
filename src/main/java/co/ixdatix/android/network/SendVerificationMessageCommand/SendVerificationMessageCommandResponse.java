/*
 * Builds the response object for a send-verification-message reply after IncodingHelper.Verify
 * accepts the JSON. A ModelStateException from Verify goes to the caller and stops construction.
 */
package co.ixdatix.android.network.SendVerificationMessageCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVerificationMessageCommandResponse
{
    public Object data;
    
    public static SendVerificationMessageCommandResponse Create(JSONObject json) throws JSONException, ModelStateException, ParseException
    {
        IncodingHelper.Verify(json);
        
        SendVerificationMessageCommandResponse result = new SendVerificationMessageCommandResponse();
        

        // A missing "data" key and an explicit JSON null both become Java null. Any other value is
        // kept as whatever org.json returns for it.
        result.data = json.isNull("data") ? null : json.get("data");
        

        return result;
    }

}
