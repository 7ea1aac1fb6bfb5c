/*
 * Holds a bio text plus a placeholder that defaults to empty.
 */
package co.ixdatix.android.network.GetMainProfileQuery;

public class BioModel {
	public String bio;
	public String placeholder = "";
}
