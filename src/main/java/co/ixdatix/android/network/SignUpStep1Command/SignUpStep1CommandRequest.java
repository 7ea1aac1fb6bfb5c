/*
 * Carries the first-step sign-up fields and turns them into the parameter map sent to the server.
 */
package co.ixdatix.android.network.SignUpStep1Command;

import java.util.HashMap;

public class SignUpStep1CommandRequest
{
	public String First;
	public String Last;
	public String FbToken;
	public String Email;
	public String Password;
	public String Phone;
	public String LocationId;
	public String Main_Country;
	public String Main_City;
	public String Main_Login;
	public String PGP_PublicKey;
	/**
	 * Only fields that are not null become entries. An unset field is left out of the map, not
	 * sent as null.
	 */
	public HashMap<String, Object> GetParameters(Integer index)
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("incType", "SignUpStep1Command");

         // With index -1 the key is "First". With index 0 it becomes "[0].First". Every field
         // below follows the same pattern.
         if (this.First != null) { parameters.put(index == -1 ? "First" : String.format("[%s].First", index), this.First); }
         if (this.Last != null) { parameters.put(index == -1 ? "Last" : String.format("[%s].Last", index), this.Last); }
         if (this.FbToken != null) { parameters.put(index == -1 ? "FbToken" : String.format("[%s].FbToken", index), this.FbToken); }
         if (this.Email != null) { parameters.put(index == -1 ? "Email" : String.format("[%s].Email", index), this.Email); }
         if (this.Password != null) { parameters.put(index == -1 ? "Password" : String.format("[%s].Password", index), this.Password); }
         if (this.Phone != null) { parameters.put(index == -1 ? "Phone" : String.format("[%s].Phone", index), this.Phone); }
         if (this.LocationId != null) { parameters.put(index == -1 ? "LocationId" : String.format("[%s].LocationId", index), this.LocationId); }
         if (this.Main_Country != null) { parameters.put(index == -1 ? "Main_Country" : String.format("[%s].Main_Country", index), this.Main_Country); }
         if (this.Main_City != null) { parameters.put(index == -1 ? "Main_City" : String.format("[%s].Main_City", index), this.Main_City); }
         if (this.Main_Login != null) { parameters.put(index == -1 ? "Main_Login" : String.format("[%s].Main_Login", index), this.Main_Login); }
         if (this.PGP_PublicKey != null) { parameters.put(index == -1 ? "PGP_PublicKey" : String.format("[%s].PGP_PublicKey", index), this.PGP_PublicKey); }
        return parameters;
    }

}
