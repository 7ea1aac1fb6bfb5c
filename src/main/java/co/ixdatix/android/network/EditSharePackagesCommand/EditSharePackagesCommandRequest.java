/*
 * Builds the form parameters for one edit-share-packages command: the incType marker, plus Body
 * only when it is not null.
 */
package co.ixdatix.android.network.EditSharePackagesCommand;

import java.util.HashMap;

public class EditSharePackagesCommandRequest
{
	public String Body;

	public HashMap<String, Object> GetParameters(Integer index)
	{
		HashMap<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("incType", "EditSharePackagesCommand");

		if (this.Body != null)
			parameters.put(index == -1 ? "Body" : String.format("[%s].Body", index), this.Body);

		return parameters;
	}
}
