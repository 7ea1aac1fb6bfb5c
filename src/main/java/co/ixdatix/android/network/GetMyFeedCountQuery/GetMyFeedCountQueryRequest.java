/*
 * Builds the request parameters for the feed-count query; only the incType key is sent, and the
 * index argument is ignored.
 */
package co.ixdatix.android.network.GetMyFeedCountQuery;

import java.util.HashMap;

public class GetMyFeedCountQueryRequest {

    public HashMap<String, Object> GetParameters(Integer index){
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("incType", "GetMyFeedCountQuery");

        return parameters;
    }
}
