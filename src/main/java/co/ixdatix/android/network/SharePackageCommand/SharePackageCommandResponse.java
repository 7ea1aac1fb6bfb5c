/*
 * Turns a server reply into a response object, but only after the helper's check has accepted the
 * reply. The payload is kept as an untyped value.
 */
package co.ixdatix.android.network.SharePackageCommand;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePackageCommandResponse 
{
	
	public Object data;
	
	public static SharePackageCommandResponse Create(JSONObject source) throws JSONException, ModelStateException, ParseException
	{
		// If this check throws, no response object is built, and the exception goes to the caller.
		IncodingHelper.Verify(source);
		
		SharePackageCommandResponse result = new SharePackageCommandResponse();
				
		// isNull is true both for a missing key and for an explicit JSON null, so both cases give
		// null. Otherwise the raw value is kept as it is: a JSONObject, a JSONArray, a string, a
		// number or a boolean.
		result.data = source.isNull("data") ? null : source.get("data");
						
		return result;
	}
	}
