/*
 * Import task callback: Success gets the parsed response, Error the error state.
 */
package co.ixdatix.android.network.ImportContactsCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface IImportContactsCommandListener {
    void Success(ImportContactsCommandResponse response);

    void Error(JsonModelStateData[] errors);
}
