/*
 * Callback pair for the main-profile query: Error gets error states, Success the parsed contact.
 */
package co.ixdatix.android.network.GetMainProfileQuery;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IGetMainProfileQueryListener {
	public void Error(JsonModelStateData[] errors);
	public void Success(ContactModel response);
}
