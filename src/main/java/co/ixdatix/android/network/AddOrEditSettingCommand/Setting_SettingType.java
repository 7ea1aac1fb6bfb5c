/*
 * Lists the settings a change can target. Each constant stores a fixed integer code from 1 to 5.
 */
package co.ixdatix.android.network.AddOrEditSettingCommand;

public enum Setting_SettingType
{
	TravelMode(1),
	
	MainRefresh(2),
	
	GoIncognito(3),
	
	BusinessProfileOff(4),
	
	SendBasicWithoutAuth(5);

    private final int _value;

    private Setting_SettingType(int value) {
        _value = value;
    }
}
