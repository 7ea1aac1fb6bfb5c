/*
 * Creates Ethereum key pairs and deploys the DID contract through the backend. generateETHKeys
 * reuses a wallet's stored private key or makes a new one. It then saves the address and the
 * zero-padded key as JSON under "wallet_info_<type>" in "main_prefs", which is where
 * Preferences.getGlobal reads the "did" entry. createContractDIDDeployment signs a
 * contract-creation transaction on the device with the DID wallet's key and sends the signed hex
 * through MainAPI. It answers the address the contract will get, computed from the sender and the
 * nonce. Both methods print the stack trace and answer null on any exception.
 */
package co.ixdatix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import co.ixdatix.android.dbmodel.Wallet;
import co.ixdatix.android.network.MainAPI;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.Utf8String;
import org.web3j.crypto.ContractUtils;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Keys;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.utils.Numeric;

import retrofit2.Response;

public class CryptoManager {

    // Placeholder for the DID contract's bytecode (deploys an empty contract); the constructor arguments follow it
    private static final String DID_CONTRACT_BIN = "0x60006000f3";
    /**
     * Gas price of 20 gwei (20,000,000,000 wei) with a limit of 4,700,000 gas. The most the
     * deployment can cost is their product: 9.4e16 wei, or 0.094 ether.
     */
    private static final BigInteger GAS_PRICE = BigInteger.valueOf(20000000000L);
    private static final BigInteger GAS_LIMIT = BigInteger.valueOf(4700000L);
    /**
     * The same nonce goes into the signed transaction and into generateContractAddress, so the
     * answered address is computed from it and is not taken from the server's reply.
     */
    private static final BigInteger DEPLOYMENT_NONCE = BigInteger.ZERO;

    /**
     * Needed for SharedPreferences in generateETHKeys and for Preferences.getInstance in the
     * deployment.
     */
    private Context context;

    public CryptoManager(Context context) {
        this.context = context;
    }

    public Wallet generateETHKeys(String password, String type, Wallet wallet) {
        try {
            ECKeyPair ecKeyPair;
            // A non-empty stored secret is reused, so the same wallet always gives the same
            // address. A null wallet, a null secret or an empty secret leads to a new random key
            // pair.
            if (wallet != null && wallet.getSecret() != null && wallet.getSecret().length() > 0) {
                ecKeyPair = Credentials.create(wallet.getSecret()).getEcKeyPair();
            } else {
                ecKeyPair = Keys.createEcKeyPair();
            }

            Credentials credentials = Credentials.create(ecKeyPair);
            // The private key becomes 0x-prefixed hex, left-padded to 64 hex digits, so a key
            // whose leading bytes are zero still has a fixed length.
            Wallet result = new Wallet(credentials.getAddress(),
                    Numeric.toHexStringWithPrefixZeroPadded(ecKeyPair.getPrivateKey(), Keys.PRIVATE_KEY_LENGTH_IN_HEX));

            SharedPreferences sharedPreferences = context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
            // The key is "wallet_info_" plus type, so each type keeps one wallet and a second call
            // with the same type overwrites it. apply() saves asynchronously, but later reads in
            // this process see the value at once.
            sharedPreferences.edit().putString("wallet_info_" + type, new Gson().toJson(result)).apply();

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String createContractDIDDeployment(Wallet did, String mainNameFull, Wallet basic, Wallet social, Wallet business) {
        try {
            Credentials credentials = Credentials.create(did.getSecret());

            // ABI-encodes the name as a dynamic string and the three wallets' addresses as address
            // words, in this order. The hex (without 0x) is appended to the bytecode so that the
            // contract's constructor receives them.
            String constructorArgs = FunctionEncoder.encodeConstructor(Arrays.<Type>asList(
                    new Utf8String(mainNameFull),
                    new Address(basic.getAddress()),
                    new Address(social.getAddress()),
                    new Address(business.getAddress())));

            // A contract creation has no recipient, and zero value is sent with it.
            RawTransaction rawTransaction = RawTransaction.createContractTransaction(DEPLOYMENT_NONCE,
                    GAS_PRICE, GAS_LIMIT, BigInteger.ZERO, DID_CONTRACT_BIN + constructorArgs);
            // Signed on the device, so only the signed transaction hex is passed to the API, not
            // the key.
            String signedTx = Numeric.toHexString(TransactionEncoder.signMessage(rawTransaction, credentials));

            Preferences preferences = Preferences.getInstance(context);
            MainAPI api = Preferences.getClient().create(MainAPI.class);
            // execute() runs the call synchronously, so this method must run off the main thread.
            // Network errors fall into the catch and answer null.
            Response<ResponseBody> response = api.sendSignedTransaction(preferences.getCookies(),
                    preferences.getStoken(), "YOUR_APP_ID", signedTx, true, "did", false).execute();

            // Retrofit leaves the body null for a non-2xx reply, so such a reply ends here with
            // null.
            if (response.body() == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(response.body().string());
            // optBoolean answers false when "success" is missing, so a reply without it also
            // counts as failure.
            if (!jsonObject.optBoolean("success")) {
                return null;
            }

            // Computed from the sender address and the nonce in the same way the network assigns
            // it. The server's reply is only checked for success.
            return ContractUtils.generateContractAddress(credentials.getAddress(), DEPLOYMENT_NONCE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
