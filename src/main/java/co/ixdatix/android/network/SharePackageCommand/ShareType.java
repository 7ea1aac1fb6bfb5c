/*
 * Maps share kinds to fixed integer codes and looks a kind up from its code.
 */
package co.ixdatix.android.network.SharePackageCommand;

public enum ShareType 
{
	Social(1), Business(2), Basic(3);
	private final int value;
	private ShareType(int value)
	{
		this.value = value;
	}
    /**
     * This overloads the enum's built-in valueOf(String). A code matching no constant, such as 0
     * or 4, throws IllegalArgumentException.
     */
    public static ShareType valueOf(int pageType) 
    {
        for (ShareType type : ShareType.values()) 
        {
            if (type.value == pageType) 
            {
                return type;
            }
        }
        throw new IllegalArgumentException();
    }


}
