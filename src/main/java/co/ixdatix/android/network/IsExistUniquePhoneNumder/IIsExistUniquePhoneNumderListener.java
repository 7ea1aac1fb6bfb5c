/*
 * Callback pair for the phone number query: Success gets the parsed response, and Error gets
 * model-state entries.
 */
package co.ixdatix.android.network.IsExistUniquePhoneNumder;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IIsExistUniquePhoneNumderListener {
    void Success(IsExistUniquePhoneNumderResponse response);
    void Error(JsonModelStateData[] dataItem);
}
