/*
 * Holds a sign-out command. Its parameter map contains only the incType marker, whatever the index
 * or the field values.
 */
package co.ixdatix.android.network.SignOutCommand;

import java.util.HashMap;

public class SignOutCommandRequest
{
	public String Login;
	public String Password;
	public HashMap<String, Object> GetParameters(Integer index)
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("incType", "SignOutCommand");

        return parameters;
    }

}
