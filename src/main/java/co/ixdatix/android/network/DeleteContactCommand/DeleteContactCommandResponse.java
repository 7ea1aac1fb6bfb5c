/*
 * Checks the server's reply to a contact deletion with IncodingHelper.Verify, passing any
 * ModelStateException on to the caller. It returns a response that carries no fields from the
 * reply.
 */
package co.ixdatix.android.network.DeleteContactCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteContactCommandResponse{
	public static DeleteContactCommandResponse Create(JSONObject jsonObject) throws JSONException, ModelStateException, ParseException {
		IncodingHelper.Verify(jsonObject);
		DeleteContactCommandResponse result = new DeleteContactCommandResponse();


		return result;
	}
	public Object data; 
}
