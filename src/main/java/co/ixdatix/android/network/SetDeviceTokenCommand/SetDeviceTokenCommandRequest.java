/*
 * Holds a device token and its DeviceType and converts them into the key/value map that
 * SetDeviceTokenCommandTask posts.
 */
package co.ixdatix.android.network.SetDeviceTokenCommand;

import java.util.HashMap;

public class SetDeviceTokenCommandRequest
{
    public String Token;
    
    public DeviceType Type;


    public HashMap<String,Object> GetParameters(Integer index)
    {
        HashMap<String,Object> result = new HashMap<String,Object>();
        
        result.put("incType", "SetDeviceTokenCommand");
        
        if(this.Token != null)
        {
            result.put(index == -1?"Token":String.format("[%s].Token", index),this.Token);
        }

        // Unlike Token, Type is put even when it is null, so the key is always present. The value
        // stored is the enum constant itself.
        result.put(index == -1?"Type":String.format("[%s].Type", index),this.Type);

        return result;
    }
}
