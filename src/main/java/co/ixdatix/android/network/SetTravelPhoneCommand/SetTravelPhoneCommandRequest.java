/*
 * Holds a travel phone number and builds the parameter map for the SetTravelPhoneCommand incType
 * from it.
 */
package co.ixdatix.android.network.SetTravelPhoneCommand;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class SetTravelPhoneCommandRequest {
    public String Phone;

    public HashMap<String, Object> GetParameters(Integer index) {
        HashMap<String, Object> incodingParams = new HashMap<String, Object>();
        incodingParams.put("incType", "SetTravelPhoneCommand");

        // A null Phone omits the key, so the map then holds only incType.
        if (this.Phone != null) {
            incodingParams.put(index == -1 ? "Phone" : String.format("[%s].Phone", index), this.Phone);
        }

        return incodingParams;
    }
}
