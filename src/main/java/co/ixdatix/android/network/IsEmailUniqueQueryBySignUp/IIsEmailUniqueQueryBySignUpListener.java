/*
 * Callback pair for the email uniqueness query: Success gets the parsed response, and Error gets
 * model-state entries.
 */
package co.ixdatix.android.network.IsEmailUniqueQueryBySignUp;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IIsEmailUniqueQueryBySignUpListener {
    void Success(IsEmailUniqueQueryBySignUpResponse response);
    void Error(JsonModelStateData[] dataItem);
}
