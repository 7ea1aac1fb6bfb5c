package co.ixdatix.android;

import io.branch.referral.Branch;
import io.branch.referral.BranchApp;
import io.branch.referral.BranchError;
import io.branch.referral.network.BranchRemoteInterface;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// Branch as its SDK expects it (BranchApp), with its API at the app's server setting; no store's install referrer is read
public class MainApplication extends BranchApp {

    @Override
    public void onCreate() {
        // Set before super.onCreate, so it is in place when BranchApp starts Branch.
        Branch.setPlayStoreReferrerCheckTimeout(0);
        super.onCreate();
        // Branch.getInstance() returns the instance that super.onCreate created.
        Branch.getInstance().setBranchRemoteInterface(new ServerSettingConnection());
    }

    // Branch 5.2.0 keeps Branch.setAPIUrl only for https urls (PrefHelper.getAPIBaseUrl) and connects with HttpsURLConnection
    // only: its requests (v1/install, v1/open, v1/url) go to the same path at the server setting over plain HTTP instead
    private class ServerSettingConnection extends BranchRemoteInterface {

        @Override
        public BranchResponse doRestfulGet(String url) throws BranchRemoteException {
            return send(url, null);
        }

        @Override
        public BranchResponse doRestfulPost(String url, JSONObject payload) throws BranchRemoteException {
            return send(url, payload);
        }

        private BranchResponse send(String url, JSONObject payload) throws BranchRemoteException {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceFirst("^https://[^/]+/", getString(R.string.server_url))).openConnection();
                if (payload != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(payload.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                // Reading the code sends the request; for codes of 400 and above the body comes
                // from the error stream, which can be null, and then the body is "".
                int code = connection.getResponseCode();
                try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    return new BranchResponse(in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8), code);
                }
            } catch (IOException e) {
                // Every I/O failure, including a malformed server_url, is reported to Branch as no
                // connectivity.
                throw new BranchRemoteException(BranchError.ERR_BRANCH_NO_CONNECTIVITY);
            }
        }
    }
}
