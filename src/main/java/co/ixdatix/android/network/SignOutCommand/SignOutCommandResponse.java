/*
 * Builds a sign-out response from a server reply once the helper's check accepts it, keeping the
 * payload untyped.
 */
package co.ixdatix.android.network.SignOutCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignOutCommandResponse 
{
	
	public Object data;
	
	public static SignOutCommandResponse Create(JSONObject source) throws JSONException, ModelStateException, ParseException
	{
		IncodingHelper.Verify(source);
		
		SignOutCommandResponse result = new SignOutCommandResponse();
				
		// A missing key and a JSON null both give null. Any other value is kept as it is.
		result.data = source.isNull("data") ? null : source.get("data");
						
		return result;
	}
	}
