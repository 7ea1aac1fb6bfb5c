/*
 * Carries the id of a contact to delete and turns it into push parameters, with indexed keys when
 * an index other than -1 is given.
 */
package co.ixdatix.android.network.DeleteContactCommand;

import java.util.HashMap;

public class DeleteContactCommandRequest{
	//параметры


	public String ContactId;

	public HashMap<String, Object> GetParameters(Integer index){
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("incType", "DeleteContactCommand");
                // A null ContactId is left out of the map rather than sent as null.
                if (ContactId != null)
                    parameters.put(index == -1 ? "ContactId" :  String.format("[%s].ContactId", index), ContactId);

		return parameters;
	}
}
