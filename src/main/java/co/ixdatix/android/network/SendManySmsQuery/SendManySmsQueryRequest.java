/*
 * Builds the form map for a bulk SMS query, holding the incType marker and the message Body when
 * it is set.
 */
package co.ixdatix.android.network.SendManySmsQuery;

import java.util.HashMap;

public class SendManySmsQueryRequest {

    public String Body;

    public HashMap<String, Object> GetParameters(Integer index) {
        HashMap<String, Object> form = new HashMap<String, Object>();
        form.put("incType", "SendManySmsQuery");
        if(this.Body != null){
                        // A null Body is omitted; index -1 gives the key Body, while index 2 gives
                        // [2].Body.
                        form.put(index == -1 ? "Body" : String.format("[%s].Body", index), this.Body);
        }
        return form;
    }
}
