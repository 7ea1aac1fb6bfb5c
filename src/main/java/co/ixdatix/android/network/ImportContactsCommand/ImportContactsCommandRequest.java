/*
 * Builds the form parameters for the contact import command: incType names the command, and Body
 * is added only when non-null.
 */
package co.ixdatix.android.network.ImportContactsCommand;

import java.util.HashMap;

public class ImportContactsCommandRequest {
    public String Body;

    public HashMap<String, Object> GetParameters(Integer index) {
        HashMap<String, Object> incodingParams = new HashMap<String, Object>();
        incodingParams.put("incType", "ImportContactsCommand");

        if (this.Body != null) {
            // Index -1 gives the key "Body"; index 2 gives "[2].Body".
            incodingParams.put(index == -1 ? "Body" : String.format("[%s].Body", index), this.Body);
        }

        return incodingParams;
    }
}
