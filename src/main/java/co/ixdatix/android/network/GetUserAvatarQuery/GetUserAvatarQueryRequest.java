/*
 * Builds the request parameters for an avatar query. After the incType key, each string field is
 * added only when it is not null.
 */
package co.ixdatix.android.network.GetUserAvatarQuery;

import java.util.HashMap;

public class GetUserAvatarQueryRequest {

    public String UserId;
    public String Width;
    public String Height;
    public String Type;
    public String ImgId;

    public HashMap<String, Object> GetParameters(Integer index) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("incType", "GetUserAvatarQuery");

        // Index -1 gives plain keys and any other index adds a "[n]." prefix, so index 0 gives
        // "[0].UserId".
        if (UserId != null) {
            parameters.put(index == -1 ? "UserId"
                    : String.format("[%s].UserId", index), UserId);
        }

        if (Width != null) {
            parameters.put(index == -1 ? "Width" : String.format("[%s].Width", index), Width);
        }

        if (Height != null) {
            parameters.put(index == -1 ? "Height"
                    : String.format("[%s].Height", index), Height);
        }

        if (Type != null) {
            // Unindexed, Type is sent as ProfileType, the key GetUserAvatarQueryTask reads back;
            // indexed, it stays Type.
            parameters.put(index == -1 ? "ProfileType"
                    : String.format("[%s].Type", index), Type);
        }

        if (ImgId != null) {
            parameters.put(index == -1 ? "ImgId"
                    : String.format("[%s].ImgId", index), ImgId);
        }

        return parameters;
    }
}
