/*
 * Holds an avatar image as bytes plus a profile type and builds the SetUserAvatarCommand parameter
 * map from them.
 */
package co.ixdatix.android.network.SetUserAvatarCommand;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class SetUserAvatarCommandRequest {
    public byte[] Avatar;
    /**
     * Sent with this default unless the caller replaces it.
     */
    public String ProfileType = "Social";

    public HashMap<String, Object> GetParameters(Integer index) {
        HashMap<String, Object> incodingParams = new HashMap<String, Object>();
        incodingParams.put("incType", "SetUserAvatarCommand");

        // A null Avatar leaves its key out, while ProfileType is always added, even when null.
        if (this.Avatar != null) {
            incodingParams.put(index == -1 ? "Avatar" : String.format("[%s].Avatar", index), this.Avatar);
        }
        incodingParams.put(index == -1 ? "ProfileType" : String.format("[%s].ProfileType", index), this.ProfileType);

        return incodingParams;
    }
}
