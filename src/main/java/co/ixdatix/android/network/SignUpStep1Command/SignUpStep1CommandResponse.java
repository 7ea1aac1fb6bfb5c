/*
 * Builds a first-step sign-up response from a server reply that the helper's check has accepted,
 * keeping the payload untyped.
 */
package co.ixdatix.android.network.SignUpStep1Command;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpStep1CommandResponse 
{
	
	public Object data;
	
	public static SignUpStep1CommandResponse Create(JSONObject source) throws JSONException, ModelStateException, ParseException
	{
		IncodingHelper.Verify(source);
		
		SignUpStep1CommandResponse result = new SignUpStep1CommandResponse();
				
		// A missing key and a JSON null both become null. Anything else is stored as the raw JSON
		// value.
		result.data = source.isNull("data") ? null : source.get("data");
						
		return result;
	}
	}
