/*
 * Receives the outcome of wallet creation: the parsed reply with its data, or model-state error
 * entries.
 */
package co.ixdatix.android.network.CreateBlockchainWalletCommand;

import co.ixdatix.android.network.Incoding.JsonModelStateData;

public interface ICreateBlockchainWalletCommandListener {
    void Success(CreateBlockchainWalletCommandResponse response);

    void Error(JsonModelStateData[] modelstate);
}
