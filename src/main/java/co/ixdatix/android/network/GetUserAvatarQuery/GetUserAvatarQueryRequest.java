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

        if (UserId != null) {
            String p0 = index == -1 ? "UserId"
                    : String.format("[%s].UserId", index);
            parameters.put(p0, UserId);
        }

        if (Width != null) {
            String p = index == -1 ? "Width" : String.format("[%s].Width", index);
            parameters.put(p, Width);
        }

        if (Height != null) {
            String p2 = index == -1 ? "Height"
                    : String.format("[%s].Height", index);
            parameters.put(p2, Height);
        }

        if (Type != null) {
            String p3 = index == -1 ? "ProfileType"
                    : String.format("[%s].Type", index);
            parameters.put(p3, Type);
        }

        if (ImgId != null) {
            String p4 = index == -1 ? "ImgId"
                    : String.format("[%s].ImgId", index);
            parameters.put(p4, ImgId);
        }

        return parameters;
    }
}
