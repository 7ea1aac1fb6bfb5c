package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;
import android.widget.EditText;

import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.GetMainProfileQuery.Hash;
import co.ixdatix.android.network.GetMainProfileQuery.SocialNetworkModel;
import co.ixdatix.android.network.MainAPI;
import co.ixdatix.android.utils.PGPHelper;
import co.ixdatix.android.utils.Preferences;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainProfileEditActivityTest {

    @Test
    public void savesANetworkAddedOnTheSocialTab() throws Exception {
        Host.signUp("edt" + System.nanoTime(), "+12025550144");
        MainProfileEditActivity.selectTabId = 0;
        MainProfileEditActivity activity = Robolectric.buildActivity(MainProfileEditActivity.class).setup().get();
        EditText networks = activity.findViewById(R.id.editTextNetworks);
        networks.setText("twitter https://twitter.com/edt");
        activity.findViewById(R.id.textViewSave).performClick();
        Host.await(activity::isFinishing);

        Preferences preferences = Preferences.getInstance(activity);
        assertTwitter(preferences.getMyProfile().socialProfile().networks);
        assertTwitter(readBack(preferences, "social").socialProfile().networks);
    }

    @Test
    public void showsEachTabsOwnFieldsAndKeepsARefusedEditOpen() throws Exception {
        Host.signUp("edr" + System.nanoTime(), "+12025550145");
        MainProfileEditActivity.selectTabId = 1;
        MainProfileEditActivity activity = Robolectric.buildActivity(MainProfileEditActivity.class).setup().get();
        EditText phones = activity.findViewById(R.id.editTextPhones);
        assertEquals("", phones.getText().toString());
        activity.findViewById(R.id.textViewSocial).performClick();
        assertEquals("+12025550145", phones.getText().toString());

        Preferences.getInstance(activity).setCookies("");
        Preferences.getInstance(activity).setToken("");
        activity.findViewById(R.id.textViewSave).performClick();
        Host.await(() -> Host.banner(activity, "Please sign in to Main first.") != null);
        assertFalse(activity.isFinishing());
    }

    private static void assertTwitter(List<SocialNetworkModel> networks) {
        assertEquals(1, networks.size());
        assertEquals("twitter", networks.get(0).network);
        assertEquals("https://twitter.com/edt", networks.get(0).url);
    }

    // ReadPrivateData decrypted with the person's own PGP key, as SignInActivity does
    private static ContactModel readBack(Preferences preferences, String identity) throws Exception {
        String contract = "";
        for (Hash hash : preferences.getMyProfile().hashes)
            if (hash.Identity.equalsIgnoreCase(identity)) contract = hash.Contract;
        String body = Preferences.getClient().create(MainAPI.class)
                .loadPrivateData(preferences.getCookies(), preferences.getStoken(), "YOUR_APP_ID", identity, contract)
                .execute().body().string();
        String data = new JSONObject(body).getJSONObject("data").getString("Data");
        String message = new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
        return ContactModel.parse(new PGPHelper().decrypt(message, preferences.getPGPprivate()));
    }
}
