/*
 * Drives the profile editor: on the Social tab a picked photo, a network and an address are saved;
 * on the Business tab a job is saved. The saved values are then read back from the local
 * preferences, from the server, and from the own profile page. The static selectTabId is set
 * before the editor is built to choose the tab it opens on. readBack fetches the private data for
 * one identity and decrypts it with the stored PGP private key, proving the save reached the
 * server.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.GetMainProfileQuery.Hash;
import co.ixdatix.android.network.GetMainProfileQuery.SocialNetworkModel;
import co.ixdatix.android.network.MainAPI;
import co.ixdatix.android.utils.PGPHelper;
import co.ixdatix.android.utils.Preferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainProfileEditActivityTest {

    @Before
    public void reset() {
        CollectionProfileActivity.preferences = null;
        ContactListActivity2.tempBitmap = null;
    }

    @Test
    public void savesAPickedPhotoANetworkAndAnAddressOnTheSocialTabAndTheOwnPageShowsThem() throws Exception {
        // nanoTime keeps each run's login unique on the backend.
        String login = "edt" + System.nanoTime();
        Host.signUp(login, "+12025550144");
        MainProfileEditActivity.selectTabId = 0;
        MainProfileEditActivity activity = Robolectric.buildActivity(MainProfileEditActivity.class).setup().get();
        activity.findViewById(R.id.textViewPhoto).performClick();
        // The photo button starts a picker for a result, and its intent asks for images.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40 by 40 PNG is served for the content URI, so the editor reads actual image
        // bytes when the result arrives.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the picked URI as if the picker had returned it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        Preferences preferences = Preferences.getInstance(activity);
        Host.await(() -> preferences.getMyProfile().socialProfile().avatar != null);
        // The stored avatar must match the Social avatar kept on the server's account.
        assertEquals(Host.account(login).getJSONObject("Avatars").getString("Social"), preferences.getMyProfile().socialProfile().avatar);

        ((EditText) activity.findViewById(R.id.editTextNetworks)).setText("twitter https://twitter.com/edt");
        ((EditText) activity.findViewById(R.id.editTextStreet1)).setText("350 5th Avenue");
        ((EditText) activity.findViewById(R.id.editTextCity)).setText("New York");
        activity.findViewById(R.id.textViewSave).performClick();
        Host.await(activity::isFinishing);
        assertTwitter(preferences.getMyProfile().socialProfile().networks);
        // The same network is checked in the local copy and in the server's decrypted copy.
        assertTwitter(readBack(preferences, "social").socialProfile().networks);

        Activity page = Host.profilePage(-1, "Social");
        TextView address = page.findViewById(R.id.textViewAddress);
        // The own page's address puts the street and the city on separate lines.
        assertTrue(address.getText().toString().startsWith("350 5th Avenue\nNew York"));
        address.performClick();
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Tapping the address opens a geo URI with the address encoded, so spaces become %20.
        assertTrue(map.getDataString().startsWith("geo:0,0?q=350%205th%20Avenue"));
        Host.await(() -> Host.photo(page) != null);
    }

    @Test
    public void showsEachTabsOwnFieldsSavesTheJobAndKeepsARefusedEditOpen() throws Exception {
        Host.signUp("edr" + System.nanoTime(), "+12025550145");
        // Tab 1 opens the editor on Business.
        MainProfileEditActivity.selectTabId = 1;
        MainProfileEditActivity activity = Robolectric.buildActivity(MainProfileEditActivity.class).setup().get();
        EditText phones = activity.findViewById(R.id.editTextPhones);
        // On this tab the phones field starts empty and the website field is hidden. After
        // switching to Social, the phones field shows the sign-up number and the job title is
        // hidden.
        assertEquals("", phones.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.editTextWebsite).getVisibility());
        activity.findViewById(R.id.textViewSocial).performClick();
        assertEquals("+12025550145", phones.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.editTextJobTitle).getVisibility());
        activity.findViewById(R.id.textViewBusiness).performClick();
        ((EditText) activity.findViewById(R.id.editTextJobTitle)).setText("Engineer");
        ((EditText) activity.findViewById(R.id.editTextJobPosition)).setText("Lead");
        activity.findViewById(R.id.textViewSave).performClick();
        Host.await(activity::isFinishing);
        // The page joins the job title and the position with ", ".
        assertEquals("Engineer, Lead", ((TextView) Host.profilePage(-1, "Business").findViewById(R.id.textViewProf)).getText().toString());

        // A second editor whose credentials are blanked before saving, so the server refuses the
        // save.
        MainProfileEditActivity signedOut = Robolectric.buildActivity(MainProfileEditActivity.class).setup().get();
        Preferences.getInstance(signedOut).setCookies("");
        Preferences.getInstance(signedOut).setToken("");
        signedOut.findViewById(R.id.textViewSave).performClick();
        Host.await(() -> Host.banner(signedOut, "Please sign in to Main first.") != null);
        // A refused edit keeps the editor open.
        assertFalse(signedOut.isFinishing());
    }

    private static void assertTwitter(List<SocialNetworkModel> networks) {
        assertEquals(1, networks.size());
        assertEquals("twitter", networks.get(0).network);
        assertEquals("https://twitter.com/edt", networks.get(0).url);
    }

    // ReadPrivateData decrypted with the person's own PGP key, as SignInActivity does
    private static ContactModel readBack(Preferences preferences, String identity) throws Exception {
        // The contract stays "" if no hash matches the identity; the match ignores case.
        String contract = "";
        for (Hash hash : preferences.getMyProfile().hashes)
            if (hash.Identity.equalsIgnoreCase(identity)) contract = hash.Contract;
        String body = Preferences.getClient().create(MainAPI.class)
                .loadPrivateData(preferences.getCookies(), preferences.getStoken(), "YOUR_APP_ID", identity, contract)
                .execute().body().string();
        // The response carries the data under data.Data as Base64 with no line wraps; decoding it
        // as UTF-8 gives the PGP message.
        String data = new JSONObject(body).getJSONObject("data").getString("Data");
        String message = new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
        return ContactModel.parse(new PGPHelper().decrypt(message, preferences.getPGPprivate()));
    }
}
