/*
 * Checks the wallet screen: the balance, each profile's public and private key, copying, and
 * deploying the DID contract. The funded test first opens the main screen through the app's start
 * path and waits for the HTTP client to go idle, so all requests that screen starts have answered.
 * Keys are compared with the wallets decoded from the stored profile's keystores. A second wallet
 * screen then has to show the stored contract and the new balance. The unfunded test checks that
 * deploying stores and shows nothing.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import co.ixdatix.android.dbmodel.Wallet;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.utils.Preferences;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GlobalActivityTest {

    @Test
    public void showsAndCopiesTheKeysAndDeploysTheDidContract() throws Exception {
        Host.signUp("glb" + System.nanoTime(), "+12025550146");
        ContactListActivity2.isSendWallet = false;
        Robolectric.buildActivity(BeforeWelcomeActivity.class).setup();
        // Opens the main screen with the intent BeforeWelcomeActivity started, which is how the
        // app reaches it, with isSendWallet cleared just before.
        Robolectric.buildActivity(ContactListActivity2.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        OkHttpClient http = (OkHttpClient) Preferences.getClient().callFactory();
        // Both running and queued calls must reach zero; otherwise the balance could be read
        // before the main screen's requests have finished.
        Host.await(() -> http.dispatcher().runningCallsCount() == 0 && http.dispatcher().queuedCallsCount() == 0);

        GlobalActivity activity = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        // The balance view is empty until the call answers, so any text at all means it has been
        // filled.
        Host.await(() -> text(activity, R.id.textViewBalance).length() > 0);
        assertEquals("4", text(activity, R.id.textViewBalance));

        ContactModel profile = Preferences.getInstance(activity).getMyProfile();
        Gson gson = new Gson();
        // Each profile type keeps its own keystore as base64 JSON, and its address and secret must
        // match what the screen shows.
        checkCopied(activity, gson.fromJson(profile.socialProfile().getKeystoreFromBase64(), Wallet.class), "social");
        checkCopied(activity, gson.fromJson(profile.businessProfile().getKeystoreFromBase64(), Wallet.class), "business");
        checkCopied(activity, gson.fromJson(profile.basicProfile().getKeystoreFromBase64(), Wallet.class), "basic");

        activity.findViewById(R.id.tv_deploy_did).performClick();
        // The deploy control is hidden once deployment has finished.
        Host.await(() -> activity.findViewById(R.id.tv_deploy_did).getVisibility() == View.INVISIBLE);
        String contract = Preferences.getInstance(activity).getMyProfile().basicProfile().publicContractAddress;
        assertNotNull(contract);
        assertEquals(contract, text(activity, R.id.textViewId));

        // A new screen reads the contract from the stored profile, not from the first screen's
        // state.
        GlobalActivity again = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        Host.await(() -> text(again, R.id.textViewBalance).length() > 0);
        assertEquals(contract, text(again, R.id.textViewId));
        assertEquals("3.906", text(again, R.id.textViewBalance));
        // textView1 copies the contract address shown in textViewId.
        again.findViewById(R.id.textView1).performClick();
        assertEquals(contract, clipboard().getText().toString());
    }

    @Test
    public void anUnfundedWalletShowsNoBalanceAndDeploysNothing() throws Exception {
        Host.signUp("glu" + System.nanoTime(), "+12025550147");
        GlobalActivity activity = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        Host.await(() -> text(activity, R.id.textViewBalance).length() > 0);
        assertEquals("-", text(activity, R.id.textViewBalance));

        activity.findViewById(R.id.tv_deploy_did).performClick();
        // Without funds the control still hides, but no contract address is stored and textViewId
        // stays empty.
        Host.await(() -> activity.findViewById(R.id.tv_deploy_did).getVisibility() == View.INVISIBLE);
        assertNull(Preferences.getInstance(activity).getMyProfile().basicProfile().publicContractAddress);
        assertEquals("", text(activity, R.id.textViewId));
    }

    /**
     * For each identity, checks the public address, then the secret. Each must start with "0x" and
     * be shown in the _value view. Tapping the _title view must put it on the clipboard and show a
     * dialog.
     */
    private static void checkCopied(GlobalActivity activity, Wallet wallet, String identity) {
        String[][] shown = {{"tv_public_" + identity + "_value", "tv_public_" + identity + "_title", wallet.getAddress()},
                {"tv_private_" + identity + "_value", "tv_private_" + identity + "_title", wallet.getSecret()}};
        for (String[] key : shown) {
            assertTrue(key[2].startsWith("0x"));
            assertEquals(key[2], text(activity, id(activity, key[0])));
            activity.findViewById(id(activity, key[1])).performClick();
            assertEquals(key[2], clipboard().getText().toString());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static int id(GlobalActivity activity, String name) {
        // Looks up the id by resource name. getIdentifier returns 0 for an unknown name, and then
        // findViewById finds no view.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static String text(GlobalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
