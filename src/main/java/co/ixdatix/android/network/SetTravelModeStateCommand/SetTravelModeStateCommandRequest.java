/*
 * Carries the travel mode flag and maps it to the parameters of the SetTravelModeStateCommand
 * incType.
 */
package co.ixdatix.android.network.SetTravelModeStateCommand;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class SetTravelModeStateCommandRequest {
    public Boolean Value;

    public HashMap<String, Object> GetParameters(Integer index) {
        HashMap<String, Object> incodingParams = new HashMap<String, Object>();
        incodingParams.put("incType", "SetTravelModeStateCommand");

        // Value is put in even when null, unlike the null checks in the other request classes.
        incodingParams.put(index == -1 ? "Value" : String.format("[%s].Value", index), this.Value);

        return incodingParams;
    }
}
