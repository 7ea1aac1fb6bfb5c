/*
 * Holds the feed ids to mark as read and turns them into the parameter map sent with the
 * SetFeedAsReadCommand incType.
 */
package co.ixdatix.android.network.SetFeedAsReadCommand;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class SetFeedAsReadCommandRequest {
    public String FeedIds;

    public HashMap<String, Object> GetParameters(Integer index) {
        HashMap<String, Object> incodingParams = new HashMap<String, Object>();
        incodingParams.put("incType", "SetFeedAsReadCommand");

        // A null FeedIds leaves the key out; index -1 gives the plain key "Ids", while index 3
        // would give "[3].Ids".
        if (this.FeedIds != null) {
            incodingParams.put(index == -1 ? "Ids" : String.format("[%s].Ids", index), this.FeedIds);
        }

        return incodingParams;
    }
}
