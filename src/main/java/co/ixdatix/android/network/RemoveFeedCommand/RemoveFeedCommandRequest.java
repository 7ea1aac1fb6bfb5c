/*
 * Builds the form map for one feed removal call: an incType marker plus FeedId when it is set.
 */
package co.ixdatix.android.network.RemoveFeedCommand;

import java.util.HashMap;

public class RemoveFeedCommandRequest {

    public String FeedId;

    public HashMap<String, Object> GetParameters(Integer index) {
        HashMap<String, Object> form = new HashMap<String, Object>();
        form.put("incType", "RemoveFeedCommand");
        if(this.FeedId != null){
                        // A null FeedId is omitted; index -1 gives the key FeedId, while index 0
                        // gives [0].FeedId.
                        form.put(index == -1 ? "FeedId" : String.format("[%s].FeedId", index), this.FeedId);
        }
        return form;
    }
}
