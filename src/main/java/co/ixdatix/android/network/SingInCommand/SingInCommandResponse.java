/*
 * Builds a sign-in response from a server reply once the helper's check accepts it, keeping the
 * payload untyped.
 */
package co.ixdatix.android.network.SingInCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SingInCommandResponse 
{
	
	public Object data;
	
	public static SingInCommandResponse Create(JSONObject source) throws JSONException, ModelStateException, ParseException
	{
		IncodingHelper.Verify(source);
		
		SingInCommandResponse result = new SingInCommandResponse();
				
		// A missing key and a JSON null both become null. Any other value is kept as the raw JSON
		// value.
		result.data = source.isNull("data") ? null : source.get("data");
						
		return result;
	}
	}
