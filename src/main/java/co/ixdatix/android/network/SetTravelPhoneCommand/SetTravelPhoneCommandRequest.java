package co.ixdatix.android.network.SetTravelPhoneCommand;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class SetTravelPhoneCommandRequest {
    public String Phone;

    public HashMap<String, Object> GetParameters(Integer rndIndex) {
        HashMap<String, Object> incodingParams = new HashMap<String, Object>();
        incodingParams.put("incType", "SetTravelPhoneCommand");

        if (this.Phone != null) {
            incodingParams.put(rndIndex == -1 ? "Phone" : String.format("[%s].Phone", rndIndex), this.Phone);
        }

        return incodingParams;
    }
}
