/*
 * Receives the outcome of the contact deletion: a parsed response, or model-state error entries.
 */
package co.ixdatix.android.network.DeleteContactCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IDeleteContactCommandListener {
    void Success(DeleteContactCommandResponse response);

    void Error(JsonModelStateData[] modelstate);
}
