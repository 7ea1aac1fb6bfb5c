/*
 * Holds one setting change, a setting type and a boolean, and turns it into the form parameters
 * for an AddOrEditSettingCommand push.
 */
package co.ixdatix.android.network.AddOrEditSettingCommand;

import java.util.HashMap;

public class AddOrEditSettingCommandRequest{
	//параметры


	public Setting_SettingType Type;
	public Boolean Value;

	public HashMap<String, Object> GetParameters(Integer index){
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("incType", "AddOrEditSettingCommand");
		// Index -1 gives plain keys such as Type, and index 2 gives [2].Type. Null values are
		// still put into the map.
		parameters.put(index == -1 ? "Type" :  String.format("[%s].Type", index), Type);
		parameters.put(index == -1 ? "Value" :  String.format("[%s].Value", index), Value);

		return parameters;
	}
}
