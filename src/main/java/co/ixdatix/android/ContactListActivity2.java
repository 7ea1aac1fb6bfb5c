/*
 * Main screen listing the stored profile's contacts, with entries to the activity feed, the
 * profile and the menu screens. Static flags set before it starts decide one-time work in
 * onCreate: importing the phone's contacts and reloading the profile, and registering the saved
 * wallet addresses with the server. Each onResume rebuilds the list from Preferences, refreshes
 * the activity count and reloads the avatar into static fields. Invitation state lives in
 * Preferences as a JSON string, which the static invite helpers parse and rewrite.
 */
package co.ixdatix.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.ixdatix.android.dbmodel.Wallet;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.GetMyFeedCountQuery.GetMyFeedCountQueryResponse;
import co.ixdatix.android.network.GetMyFeedCountQuery.GetMyFeedCountQueryTask;
import co.ixdatix.android.network.GetMyFeedCountQuery.IGetMyFeedCountQueryListener;
import co.ixdatix.android.network.GetUserAvatarQuery.GetUserAvatarQueryRequest;
import co.ixdatix.android.network.GetUserAvatarQuery.GetUserAvatarQueryTask;
import co.ixdatix.android.network.GetUserAvatarQuery.IGetUserAvatarQueryListener;
import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.MainAPI;
import co.ixdatix.android.utils.ContactManager;
import co.ixdatix.android.utils.Preferences;
import co.ixdatix.android.utils.UIUtils;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactListActivity2 extends BaseActivity {

    /**
     * Consumed once by onCreate, which clears it before calling sendWallets.
     */
    public static boolean isSendWallet;
    /**
     * Read together with the "is_start" intent extra and cleared as soon as the import starts.
     */
    public static boolean isStart;
    /**
     * True from onCreate until the current instance is destroyed.
     */
    public static boolean active;
    /**
     * Last avatar bitmap loaded by loadAvatar; a null load result leaves it unchanged.
     */
    public static Bitmap tempBitmap;
    public static String shareImageUrl;

    /**
     * Most recently created screen, returned by getInstance; null before any is created and after
     * that one is destroyed.
     */
    private static ContactListActivity2 instance;

    // The screens reached from the main screen's menu, with their titles
    private static final Class<?>[] MENU_SCREENS = {GlobalActivity.class, TravelActivity.class, IncognitoActivity.class,
            LanguageActivity.class, ProfileCompleteActivity.class};
    /**
     * Index i here pairs with index i of MENU_SCREENS, and the index is also the menu item id that
     * onOptionsItemSelected looks up, so both arrays must keep the same length and order.
     */
    private static final String[] MENU_TITLES = {"Wallet and DID", "Travel mode", "Incognito", "Language and font size",
            "Profile completeness"};

    private ListView listViewContacts;
    private TextView textViewActivity;

    public static ContactListActivity2 getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        instance = this;
        active = true;

        listViewContacts = (ListView) findViewById(R.id.listViewContacts);
        listViewContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ContactListActivity2.this, CollectionProfileActivity.class);
                // List positions follow the order of myProfile.contacts as built by
                // showContactsContent, so the position is passed on as the page to open.
                intent.putExtra("arg_page_number", position);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
            }
        });

        findViewById(R.id.textViewProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.ShowProfile(ContactListActivity2.this);
            }
        });

        textViewActivity = (TextView) findViewById(R.id.textViewActivity);
        textViewActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContactListActivity2.this, ActivityActivity.class));
                overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
            }
        });

        // The static flag is cleared first so a later onCreate does not import again because of
        // it; the intent extra is read as the intent carries it.
        if (isStart || getIntent().getBooleanExtra("is_start", false)) {
            isStart = false;
            importContacts();
        }

        if (isSendWallet) {
            isSendWallet = false;
            sendWallets();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so changes made on other screens show up in the
        // list, the count and the avatar.
        showContactsContent();
        getActivityCount();
        loadAvatar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU_TITLES.length; i++) {
            // Item id and order are both the array index, e.g. "Incognito" gets id 2, which
            // onOptionsItemSelected maps to IncognitoActivity.
            menu.add(Menu.NONE, i, i, MENU_TITLES[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is the index given in onCreateOptionsMenu.
        startActivity(new Intent(this, MENU_SCREENS[item.getItemId()]));
        overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already hold the static reference; only the instance it points to
        // clears it and the active flag.
        if (instance == this) {
            instance = null;
            active = false;
        }
    }

    public void showContactsContent() {
        // Without a stored profile or contact list the list is shown empty.
        ContactModel myProfile = preferences.getMyProfile();
        ArrayList<String> names = new ArrayList<>();
        if (myProfile != null && myProfile.contacts != null) {
            for (ContactModel contact : myProfile.contacts) {
                String name = ContactManager.getFullName(contact);
                // Falls back to main_name when the full name is empty, e.g. no first or last name
                // but main_name "abc" shows "abc".
                if (name.length() == 0 && contact.main_name != null) {
                    name = contact.main_name;
                }
                // Contacts without main_name that appear in the invite list get the invited text
                // appended after " - ".
                if (contact.main_name == null && isInvited(contact.id) >= 0) {
                    name += " - " + getString(R.string.profile_invited);
                }
                names.add(name);
            }
        }
        listViewContacts.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    public void getActivityCount() {
        new GetMyFeedCountQueryTask(this).On(new IGetMyFeedCountQueryListener() {
            @Override
            public void Success(GetMyFeedCountQueryResponse response) {
                // Shows the sum of both counts, e.g. 2 requests and 3 activities give "Activity
                // (5)"; on error the label keeps its previous text.
                textViewActivity.setText("Activity (" + (response.RequestCount + response.ActivityCount) + ")");
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
            }
        });
    }

    // Invited contacts are kept in Preferences as [{"id":..,"date":..}], the order of the invitations
    public static int isInvited(String contactId) {
        // Returns the invitation's position in the stored array, e.g. with ids "a" and "b" stored,
        // "b" gives 1 and "c" gives -1; stored text that does not parse also gives -1.
        try {
            return indexOf(getInvites(), contactId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Appends one entry for each id not already present, all stamped with the same local-time
     * string in the pattern yyyy-MM-dd'T'HH:mm:ss; ids already invited keep their first date. The
     * whole array is written back in one call, and a parse failure leaves the stored value as it
     * was.
     */
    public static void setInvited(ArrayList<String> ids) {
        try {
            JSONArray invites = getInvites();
            String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
            for (String id : ids) {
                if (indexOf(invites, id) == -1) {
                    JSONObject invite = new JSONObject();
                    invite.put("id", id);
                    invite.put("date", date);
                    invites.put(invite);
                }
            }
            preferences.setInviteDates(invites.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty stored text gives an empty array; any other text must be a JSON array or this
     * throws.
     */
    private static JSONArray getInvites() throws JSONException {
        String inviteDates = preferences.getInviteDates();
        if (inviteDates == null || inviteDates.length() == 0) {
            return new JSONArray();
        }
        return new JSONArray(inviteDates);
    }

    /**
     * Linear scan returning the first match; an entry without "id" makes getString throw, which
     * the callers catch.
     */
    private static int indexOf(JSONArray invites, String contactId) throws JSONException {
        for (int i = 0; i < invites.length(); i++) {
            if (invites.getJSONObject(i).getString("id").equals(contactId)) {
                return i;
            }
        }
        return -1;
    }

    // Sends the phone's contacts, then reloads the profile; GetMainProfileQuery holds neither the
    // decrypted private profiles nor the contacts, so those of the stored profile are kept.
    private void importContacts() {
        ContactManager.importContacts(this, new ContactManager.ContactManagerListener() {
            @Override
            public void onComplete() {
                // Read before getProfile runs, since the profile read after it completes is the
                // freshly loaded one.
                final ContactModel stored = preferences.getMyProfile();
                ContactManager.getProfile(ContactListActivity2.this, new ContactManager.ContactManagerListener() {
                    @Override
                    public void onComplete() {
                        // The reloaded profile takes the stored id, profiles and contacts, is
                        // saved, and the list is rebuilt from it; errors at either step are
                        // ignored and leave the list as it was.
                        ContactModel profile = preferences.getMyProfile();
                        profile.id = stored.id;
                        profile.profiles = stored.profiles;
                        profile.contacts = stored.contacts;
                        preferences.setMyProfile(profile);
                        showContactsContent();
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void sendWallets() {
        MainAPI mainApi = Preferences.getClient().create(MainAPI.class);
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        };

        // Each of the four types with saved wallet info goes through generateEth, and the "did"
        // wallet through generatePublicEth; the calls run independently, so one failing does not
        // stop the others, and their responses are not read.
        for (String type : new String[]{"basic", "social", "business", "web"}) {
            String address = walletAddress(type);
            if (address != null) {
                mainApi.generateEth(preferences.getCookies(), preferences.getStoken(), "YOUR_APP_ID", address).enqueue(callback);
            }
        }
        String didAddress = walletAddress("did");
        if (didAddress != null) {
            mainApi.generatePublicEth(preferences.getCookies(), preferences.getStoken(), "YOUR_APP_ID", didAddress).enqueue(callback);
        }
    }

    private String walletAddress(String type) {
        // Wallet info is JSON stored under "wallet_info_" plus the type, e.g.
        // "wallet_info_social"; a missing key reads as empty and yields null.
        String walletInfo = getSharedPreferences("main_prefs", Context.MODE_PRIVATE).getString("wallet_info_" + type, "");
        if (walletInfo.length() == 0) {
            return null;
        }
        // Gson maps the stored JSON onto Wallet, and the address comes from that object.
        return new Gson().fromJson(walletInfo, Wallet.class).getAddress();
    }

    private void loadAvatar() {
        ContactModel myProfile = preferences.getMyProfile();
        if (myProfile == null) {
            return;
        }
        // The tweet's picture (ProfileFragment's Twitter share) needs an address also when there is no photo
        shareImageUrl = IncodingHelper.url(this).replace("Dispatcher/", "") + "Avatar?UserId=" + myProfile.id;
        // Without a Social profile or avatar, the user id address stays and no bitmap is
        // requested.
        if (myProfile.socialProfile() == null || myProfile.socialProfile().avatar == null) {
            return;
        }
        // Removing "Dispatcher/" turns a base such as "host/Dispatcher/" into "host/", so the
        // result is "host/Avatar?ImgId=" followed by the avatar id.
        shareImageUrl = IncodingHelper.url(this).replace("Dispatcher/", "") + "Avatar?ImgId=" + myProfile.socialProfile().avatar;

        // Requests the Social avatar at 400 by 400; the request fields take the sizes as strings.
        GetUserAvatarQueryRequest request = new GetUserAvatarQueryRequest();
        request.UserId = myProfile.id;
        request.Type = "Social";
        request.ImgId = myProfile.socialProfile().avatar;
        request.Width = "400";
        request.Height = "400";
        new GetUserAvatarQueryTask(this, request).On(false, false, false, new IGetUserAvatarQueryListener() {
            @Override
            public void Success(Bitmap bitmap) {
                if (bitmap != null) {
                    tempBitmap = bitmap;
                }
            }
        });
    }
}
