package co.ixdatix.android.network.SetUserAvatarCommand;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class SetUserAvatarCommandRequest {
    public byte[] Avatar;
    public String ProfileType = "Social";

    public HashMap<String, Object> GetParameters(Integer rndIndex) {
        HashMap<String, Object> incodingParams = new HashMap<String, Object>();
        incodingParams.put("incType", "SetUserAvatarCommand");

        if (this.Avatar != null) {
            incodingParams.put(rndIndex == -1 ? "Avatar" : String.format("[%s].Avatar", rndIndex), this.Avatar);
        }
        incodingParams.put(rndIndex == -1 ? "ProfileType" : String.format("[%s].ProfileType", rndIndex), this.ProfileType);

        return incodingParams;
    }
}
