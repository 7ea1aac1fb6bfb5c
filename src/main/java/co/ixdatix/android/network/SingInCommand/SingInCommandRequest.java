/*
 * Holds sign-in credentials and turns them into the parameter map for the server.
 */
package co.ixdatix.android.network.SingInCommand;

import java.util.HashMap;

public class SingInCommandRequest
{
	public String Login;
	public String Password;
	public HashMap<String, Object> GetParameters(Integer index)
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("incType", "SingInCommand");

         // A null Login or Password is left out of the map. Index -1 gives "Login", and index 1
         // gives "[1].Login".
         if (this.Login != null) { parameters.put(index == -1 ? "Login" : String.format("[%s].Login", index), this.Login); }
         if (this.Password != null) { parameters.put(index == -1 ? "Password" : String.format("[%s].Password", index), this.Password); }
        return parameters;
    }

}
