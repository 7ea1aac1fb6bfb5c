/*
 * Holds the values for a send-SMS-command call and turns them into the key/value map that the
 * tasks post to the server.
 */
package co.ixdatix.android.network.SendSmSCommand;

import java.util.HashMap;

public class SendSmSCommandRequest
{
    public String Url;
    
    public String PhoneNumber;


    /**
     * An index of -1 gives plain keys such as "PhoneNumber". Any other index gives prefixed keys,
     * so 2 yields "[2].PhoneNumber". Null fields are left out, while "incType" is always present.
     */
    public HashMap<String,Object> GetParameters(Integer index)
    {
        HashMap<String,Object> result = new HashMap<String,Object>();
        
        result.put("incType", "SendSmSCommand");
        
        if(this.PhoneNumber != null)
        {
            result.put(index == -1?"PhoneNumber":String.format("[%s].PhoneNumber", index),this.PhoneNumber);
        }

        if(this.Url != null)
        {
            result.put(index == -1?"Url":String.format("[%s].Url", index),this.Url);
        }


        return result;
    }
}
