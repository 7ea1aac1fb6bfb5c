/*
 * Describes one share-package command and flattens it into the key/value map that the task sends
 * to the server.
 */
package co.ixdatix.android.network.SharePackageCommand;

import java.util.HashMap;

public class SharePackageCommandRequest
{
	public ShareType ShareType;
	public Boolean StopRequest;
	public String TargetId;
	/**
	 * An index of -1 gives bare keys, and any other index gives prefixed keys, such as 2 giving
	 * "[2].ShareType". The index must not be null, because comparing it with -1 unboxes it.
	 * "incType" is always added and never prefixed.
	 */
	public HashMap<String, Object> GetParameters(Integer index)
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("incType", "SharePackageCommand");

        // ShareType and StopRequest are added even when null, because HashMap accepts null values.
        // TargetId is added only when it is set.
        parameters.put(index == -1 ? "ShareType" : String.format("[%s].ShareType", index), this.ShareType);
        parameters.put(index == -1 ? "StopRequest" : String.format("[%s].StopRequest", index), this.StopRequest);
        if (this.TargetId != null) { parameters.put(index == -1 ? "TargetId" : String.format("[%s].TargetId", index), this.TargetId); }

        return parameters;
    }

}
