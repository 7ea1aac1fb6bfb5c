/*
 * Maps device kinds to fixed integer codes and looks a kind up from its code.
 */
package co.ixdatix.android.network.SetDeviceTokenCommand;

public enum DeviceType
{
    iOS(1), Android(2);

    private final int value;

    DeviceType(int value)
    {
        this.value = value;
    }

    /**
     * Overloads the implicit valueOf(String). It scans every constant for a matching code, so 2
     * returns Android. A code with no match, such as 3, throws IllegalArgumentException.
     */
    public static DeviceType valueOf(int value)
    {
        for (DeviceType e : values())
        {
            if (e.value == value)
            {
                return e;
            }
        }

        throw new IllegalArgumentException();
    }
}
