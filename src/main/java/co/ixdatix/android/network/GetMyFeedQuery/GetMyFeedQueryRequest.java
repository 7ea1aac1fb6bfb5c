/*
 * Builds the request parameters for a paged feed query: incType plus the three int fields. Each
 * field is always sent, so an unset one goes out as 0.
 */
package co.ixdatix.android.network.GetMyFeedQuery;

import java.util.HashMap;

public class GetMyFeedQueryRequest {

    public int RequestOrActivity;
    public int CurrentPage;
    public int PageSize;

    public HashMap<String, Object> GetParameters(Integer index){
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("incType", "GetMyFeedQuery");

        // Index -1 gives plain keys; any other index prefixes the key, so index 2 gives
        // "[2].RequestOrActivity".
        parameters.put(index == -1 ? "RequestOrActivity" : String.format("[%s].RequestOrActivity", index), RequestOrActivity);

        parameters.put(index == -1 ? "CurrentPage" : String.format("[%s].CurrentPage", index), CurrentPage);

        parameters.put(index == -1 ? "PageSize" : String.format("[%s].PageSize", index), PageSize);

        return parameters;
    }
}
