/*
 * Builds the form map for a paged user search, holding the search text, the search type and the
 * page position and size.
 */
package co.ixdatix.android.network.SearchUsersQuery;

import java.util.HashMap;

public class SearchUsersQueryRequest {

    public Integer CurrentPage;
    public Integer PageSize;
    public String Target;
    public SearchUsersQuery_SearchType Type;

    /**
     * Index -1 gives plain keys such as Target, while index 1 prefixes every field except incType,
     * giving [1].Target and [1].PageSize.
     */
    public HashMap<String, Object> GetParameters(Integer index) {
        HashMap<String, Object> form = new HashMap<String, Object>();
        form.put("incType", "SearchUsersQuery");
        if(this.Target != null){
                        form.put(index == -1 ? "Target" : String.format("[%s].Target", index), this.Target);
        }
        // Unlike Target, these three fields are put even when null, because HashMap accepts null
        // values; Type goes in as the enum constant, not its number.
        form.put(index == -1 ? "Type" : String.format("[%s].Type", index), this.Type);
        form.put(index == -1 ? "CurrentPage" : String.format("[%s].CurrentPage", index), this.CurrentPage);
        form.put(index == -1 ? "PageSize" : String.format("[%s].PageSize", index), this.PageSize);
                return form;
    }
}
