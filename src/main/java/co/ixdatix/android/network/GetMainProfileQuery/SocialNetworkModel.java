/*
 * Holds one social network name and URL; the JSON constructor requires both keys and throws
 * JSONException if either is missing.
 */
package co.ixdatix.android.network.GetMainProfileQuery;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialNetworkModel{
	public String network;
	public String url;
	
	public SocialNetworkModel() {
	}
	
	public SocialNetworkModel(JSONObject object) throws JSONException{
		network = object.getString("network");
		url = object.getString("url");
	}
}
