/*
 * Holds the values for a send-verification-message call and builds the key/value map that
 * SendVerificationMessageCommandTask posts, either alone or merged with other requests.
 */
package co.ixdatix.android.network.SendVerificationMessageCommand;

import java.util.HashMap;

public class SendVerificationMessageCommandRequest
{
    public String PhoneNumber;
    
    public String OriginalPhone;


    /**
     * With index -1 the keys are plain, such as "OriginalPhone". With index 1 a key becomes
     * "[1].OriginalPhone", which keeps values from several requests apart in one merged map. Null
     * fields are skipped.
     */
    public HashMap<String,Object> GetParameters(Integer index)
    {
        HashMap<String,Object> result = new HashMap<String,Object>();
        
        result.put("incType", "SendVerificationMessageCommand");
        
        if(this.PhoneNumber != null)
        {
            result.put(index == -1?"PhoneNumber":String.format("[%s].PhoneNumber", index),this.PhoneNumber);
        }

        if(this.OriginalPhone != null)
        {
            result.put(index == -1?"OriginalPhone":String.format("[%s].OriginalPhone", index),this.OriginalPhone);
        }


        return result;
    }
}
