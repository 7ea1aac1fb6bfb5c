/*
 * Carries a verification code and turns it into query parameters, with indexed keys when several
 * queries are combined.
 */
package co.ixdatix.android.network.CorrectVerificationCodeQuery;

import java.util.HashMap;

public class CorrectVerificationCodeQueryRequest{
	//параметры


	public String Code;

	public HashMap<String, Object> GetParameters(Integer index){
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("incType", "CorrectVerificationCodeQuery");
                // A null Code leaves its key out, so only incType is sent.
                if (Code != null)
                    parameters.put(index == -1 ? "Code" :  String.format("[%s].Code", index), Code);

		return parameters;
	}
}
