package co.ixdatix.android;

import io.branch.referral.Branch;
import io.branch.referral.BranchApp;

// Branch as its SDK expects it (BranchApp), with its API at the app's server setting; no store's install referrer is read
public class MainApplication extends BranchApp {

    @Override
    public void onCreate() {
        Branch.setAPIUrl(getString(R.string.server_url));
        Branch.setPlayStoreReferrerCheckTimeout(0);
        super.onCreate();
    }
}
