/*
 * Converts a SetFacebookIdCommand JSON reply into a response object after IncodingHelper.Verify
 * has checked it. Exceptions from Verify stop construction and go to the caller.
 */
package co.ixdatix.android.network.SetFacebookIdCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFacebookIdCommandResponse
{
    public Object data;
    
    public static SetFacebookIdCommandResponse Create(JSONObject json) throws JSONException, ModelStateException, ParseException
    {
        IncodingHelper.Verify(json);
        
        SetFacebookIdCommandResponse result = new SetFacebookIdCommandResponse();
        

        // A missing "data" and an explicit JSON null both map to Java null. Any other value is
        // stored as org.json returns it.
        result.data = json.isNull("data") ? null : json.get("data");
        

        return result;
    }

}
