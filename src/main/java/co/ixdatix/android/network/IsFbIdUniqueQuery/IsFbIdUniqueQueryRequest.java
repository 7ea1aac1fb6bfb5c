/*
 * Builds the form parameters for the Facebook token uniqueness query, with incType always set.
 */
package co.ixdatix.android.network.IsFbIdUniqueQuery;

import java.util.HashMap;

public class IsFbIdUniqueQueryRequest {
	public String FbToken;
	public HashMap<String, Object> GetParameters(Integer i) {
		HashMap<String, Object> data = new HashMap<>();
		data.put("incType", "IsFbIdUniqueQuery");
		// A null FbToken is left out. An i of -1 uses the key FbToken, and an i of 1 uses
		// [1].FbToken.
		if (FbToken != null)
			data.put(i == -1 ? "FbToken" : String.format("[%s].FbToken", i),
					FbToken);
		return data;
	}
}
