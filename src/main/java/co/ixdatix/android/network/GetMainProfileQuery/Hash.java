/*
 * Holds one hash entry as read by ContactModel.Create, each field empty when its key is absent.
 */
package co.ixdatix.android.network.GetMainProfileQuery;

public class Hash {
	public String Identity;

	public String Contract;

	public String PublicKey;

	public String Hash;
}
