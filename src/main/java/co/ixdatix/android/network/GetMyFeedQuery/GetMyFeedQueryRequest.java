package co.ixdatix.android.network.GetMyFeedQuery;

import java.util.HashMap;

public class GetMyFeedQueryRequest {

    public int RequestOrActivity;
    public int CurrentPage;
    public int PageSize;

    public HashMap<String, Object> GetParameters(Integer index){
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("incType", "GetMyFeedQuery");

        String p0 = index == -1 ? "RequestOrActivity" : String.format("[%s].RequestOrActivity", index);
        parameters.put(p0, RequestOrActivity);

        String p1 = index == -1 ? "CurrentPage" : String.format("[%s].CurrentPage", index);
        parameters.put(p1, CurrentPage);

        String p2 = index == -1 ? "PageSize" : String.format("[%s].PageSize", index);
        parameters.put(p2, PageSize);

        return parameters;
    }
}
