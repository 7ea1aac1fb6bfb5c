package co.ixdatix.android.network.SetFeedAsReadCommand;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class SetFeedAsReadCommandRequest {
    public String FeedIds;

    public HashMap<String, Object> GetParameters(Integer rndIndex) {
        HashMap<String, Object> incodingParams = new HashMap<String, Object>();
        incodingParams.put("incType", "SetFeedAsReadCommand");

        if (this.FeedIds != null) {
            incodingParams.put(rndIndex == -1 ? "Ids" : String.format("[%s].Ids", rndIndex), this.FeedIds);
        }

        return incodingParams;
    }
}
