/*
 * Builds the form parameters for the main id uniqueness query from Country, City and Login, with
 * incType always set.
 */
package co.ixdatix.android.network.IsMainIdUniqueQuery;

import java.util.HashMap;

public class IsMainIdUniqueQueryRequest {
	public String Country;
	public String City;
	public String Login;
	public HashMap<String, Object> GetParameters(Integer i) {
		HashMap<String, Object> data = new HashMap<>();
		data.put("incType", "IsMainIdUniqueQuery");
		// Each field is added only when it is non-null. With only Login set and an i of -1, the
		// map holds incType and Login, and an i of 0 would give [0].Login instead.
		if (Country != null)
			data.put(i == -1 ? "Country" : String.format("[%s].Country", i),
					Country);
		if (City != null)
			data.put(i == -1 ? "City" : String.format("[%s].City", i),
					City);
		if (Login != null)
			data.put(i == -1 ? "Login" : String.format("[%s].Login", i),
					Login);
		return data;
	}
}
