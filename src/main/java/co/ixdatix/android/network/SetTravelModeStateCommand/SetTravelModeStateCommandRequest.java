package co.ixdatix.android.network.SetTravelModeStateCommand;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class SetTravelModeStateCommandRequest {
    public Boolean Value;

    public HashMap<String, Object> GetParameters(Integer rndIndex) {
        HashMap<String, Object> incodingParams = new HashMap<String, Object>();
        incodingParams.put("incType", "SetTravelModeStateCommand");

        incodingParams.put(rndIndex == -1 ? "Value" : String.format("[%s].Value", rndIndex), this.Value);

        return incodingParams;
    }
}
