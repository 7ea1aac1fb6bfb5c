/*
 * Builds the form map for one password recovery call: an incType marker naming the command, plus
 * the Email value when one is set.
 */
package co.ixdatix.android.network.RecoveryPasswordCommand;

import java.util.HashMap;

public class RecoveryPasswordCommandRequest {

    public String Email;

    public HashMap<String, Object> GetParameters(Integer index) {
        HashMap<String, Object> form = new HashMap<String, Object>();
        form.put("incType", "RecoveryPasswordCommand");
        if(this.Email != null){
                        // A null Email is left out, so the map holds only incType; index -1 gives
                        // the key Email, while index 3 gives [3].Email.
                        form.put(index == -1 ? "Email" : String.format("[%s].Email", index), this.Email);
        }
        return form;
    }
}
