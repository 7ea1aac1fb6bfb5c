/*
 * Wraps the FbToken value for a SetFacebookIdCommand call and produces the parameter map the task
 * posts.
 */
package co.ixdatix.android.network.SetFacebookIdCommand;

import java.util.HashMap;

public class SetFacebookIdCommandRequest
{
    public String FbToken;


    /**
     * Index -1 gives the key "FbToken", and index 3 gives "[3].FbToken". A null FbToken leaves
     * only "incType" in the map.
     */
    public HashMap<String,Object> GetParameters(Integer index)
    {
        HashMap<String,Object> result = new HashMap<String,Object>();
        
        result.put("incType", "SetFacebookIdCommand");
        
        if(this.FbToken != null)
        {
            result.put(index == -1?"FbToken":String.format("[%s].FbToken", index),this.FbToken);
        }


        return result;
    }
}
