/*
 * Receives the outcome of the verification query: the parsed reply, or model-state error entries
 * from validation or an exception.
 */
package co.ixdatix.android.network.CorrectVerificationCodeQuery;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ICorrectVerificationCodeQueryListener {
    void Success(CorrectVerificationCodeQueryResponse response);

    void Error(JsonModelStateData[] modelstate);
}
