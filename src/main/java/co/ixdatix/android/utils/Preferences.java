/*
 * Gives the whole process access to the "main_prefs" shared preferences and to an avatar cache in
 * internal storage. getInstance keeps one instance bound to the application context and rebuilds
 * it when that context changes. getClient builds one Retrofit client lazily from the same stored
 * context, so getInstance must have run first; getShareLink depends on it too. Most members are
 * typed getters and setters over single keys, and each setter saves asynchronously with apply().
 * The own profile is held as stored JSON and also as one parsed object cached in memory. Avatars
 * are PNG files whose names join width, user id, profile type and height.
 */
package co.ixdatix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.ixdatix.android.R;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class Preferences {

    // The networks ContactManager.getSocialUrl knows
    public static String[] networkNames1 = {"twitter", "website", "facebook", "messenger", "tiktok", "linkedin",
            "skype", "snapchat", "soundcloud", "tumblr", "instagram", "whatsapp", "pinterest", "custom", "flickr", "youtube"};

    /**
     * Static, so the instance and the context it was built for outlive any activity.
     */
    private static Preferences instance;
    private static Context appContext;
    /**
     * Built once and reused. Its base URL is not read again if getInstance later switches context.
     */
    private static Retrofit client;

    private SharedPreferences prefs;
    public File mediaStorageDir;
    private ContactModel myProfile;
    /**
     * The JSON that myProfile was parsed from or written as. Comparing it with the stored string
     * tells whether the cached object is stale.
     */
    private String myProfileJson;

    private Preferences(Context context) {
        prefs = context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
        mediaStorageDir = new File(context.getFilesDir(), "media");
        // Creates the cache directory up front so that setAvatar can open files in it directly.
        mediaStorageDir.mkdirs();
    }

    public static Preferences getInstance(Context context) {
        // Holding the application context statically does not keep an activity alive. A context
        // whose getApplicationContext() is null is used as it is.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context, as from one test to the next, replaces the instance, so
        // prefs and mediaStorageDir always belong to the current context.
        if (instance == null || appContext != app) {
            appContext = app;
            instance = new Preferences(app);
        }
        return instance;
    }

    /**
     * Lazily builds the client on first use. The base URL is the server_url resource plus
     * "Dispatcher/", which ends in the slash Retrofit requires. Callbacks of enqueued calls are
     * posted to a main-looper Handler, so they can touch views.
     */
    public static Retrofit getClient() {
        if (client == null)
            client = new Retrofit.Builder().baseUrl(appContext.getString(R.string.server_url) + "Dispatcher/")
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        return client;
    }

    public static void trackEvent(Context context, String category, String action, String label, long value, boolean flag) {
        // Only writes category, action, label and value to logcat under the tag "trackEvent".
        Log.d("trackEvent", category + " / " + action + " / " + label + " / " + value);
    }

    // Session
    public String getCookies() {
        // Answers an empty string rather than null when nothing is saved, so callers can pass the
        // value straight into API calls.
        return prefs.getString("Cookies", "");
    }

    public void setCookies(String cookies) {
        prefs.edit().putString("Cookies", cookies).apply();
    }

    public String getStoken() {
        return prefs.getString("Stoken", "");
    }

    /**
     * Writes the same "Stoken" key that getStoken reads.
     */
    public void setToken(String token) {
        prefs.edit().putString("Stoken", token).apply();
    }

    // Profile, stored as JSON (ContactManager.sendData reads "MyProfile" itself); the app keeps one parsed profile and
    // changes it in place, so the same object is answered until setMyProfile replaces it (or the stored JSON changes)
    public ContactModel getMyProfile() {
        String json = prefs.getString("MyProfile", "");
        // On the first call myProfileJson is null, so even an empty stored string counts as a
        // change and yields null. A second call with no write in between returns the cached object
        // without parsing.
        if (!json.equals(myProfileJson)) {
            myProfile = json.length() > 0 ? ContactModel.parse(json) : null;
            myProfileJson = json;
        }
        return myProfile;
    }

    public void setMyProfile(ContactModel profile) {
        if (profile != null && profile.profiles == null) // as ContactModel.parse reads them back
            profile.profiles = new ArrayList<>();
        if (profile != null && profile.contacts == null)
            profile.contacts = new ArrayList<>();
        myProfile = profile;
        // The cache and its JSON are set together, so the next getMyProfile finds them equal and
        // keeps this very object instead of parsing a copy. A null profile is stored as the JSON
        // text "null".
        myProfileJson = new Gson().toJson(profile);
        prefs.edit().putString("MyProfile", myProfileJson).apply();
    }

    public String getShareType(String userId) {
        // One share type per contact id, under "ShareType_<id>". The answer is null when no type
        // has been chosen.
        return prefs.getString("ShareType_" + userId, null);
    }

    public void setShareType(String userId, String type) {
        prefs.edit().putString("ShareType_" + userId, type).apply();
    }

    public String getPGPpublic() {
        // Answers null rather than empty when no key is stored, as does getPGPprivate.
        return prefs.getString("PGPpublic", null);
    }

    public void setPGPpublic(String key) {
        prefs.edit().putString("PGPpublic", key).apply();
    }

    public String getPGPprivate() {
        return prefs.getString("PGPprivate", null);
    }

    public void setPGPprivate(String key) {
        prefs.edit().putString("PGPprivate", key).apply();
    }

    public int getFontSize() {
        // Size 12 when it has never been set.
        return prefs.getInt("FontSize", 12);
    }

    public void setFontSize(int size) {
        prefs.edit().putInt("FontSize", size).apply();
    }

    public boolean getIncognitoValue() {
        return prefs.getBoolean("Incognito", false);
    }

    public void setIncognitoValue(boolean value) {
        prefs.edit().putBoolean("Incognito", value).apply();
    }

    public boolean getIsShowCoachmarks() {
        // Coachmarks show by default until this is turned off.
        return prefs.getBoolean("ShowCoachmarks", true);
    }

    public void setIsShowCoachmarks(boolean value) {
        prefs.edit().putBoolean("ShowCoachmarks", value).apply();
    }

    // The DID wallet that CryptoManager keeps under "wallet_info_did"
    public String getGlobal() {
        // An empty string means no DID wallet has been saved yet.
        String wallet = prefs.getString("wallet_info_did", "");
        if (wallet.length() == 0)
            return "";
        try {
            // Renames the stored wallet's fields: "secret" becomes PrivateKey and "address"
            // becomes PublicAddress, and optString turns a missing field into "". For example,
            // secret "0x01" with address "0xab" gives PrivateKey "0x01" and PublicAddress "0xab".
            JSONObject json = new JSONObject(wallet);
            JSONObject result = new JSONObject();
            result.put("PrivateKey", json.optString("secret"));
            result.put("PublicAddress", json.optString("address"));
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Stored text that is not valid JSON is answered as if no wallet existed.
            return "";
        }
    }

    public String getShareLink() {
        // Reads the static appContext, so getInstance must have been called before.
        return appContext.getString(R.string.server_url);
    }

    public void setMyCountry(String country) {
        prefs.edit().putString("MyCountry", country).apply();
    }

    public void setUpdateWhatsApp(boolean value) {
        prefs.edit().putBoolean("UpdateWhatsApp", value).apply();
    }

    public void setFlagRequests(boolean value) {
        prefs.edit().putBoolean("FlagRequests", value).apply();
    }

    public String getInviteDates() {
        return prefs.getString("InviteDates", "");
    }

    public void setInviteDates(String dates) {
        prefs.edit().putString("InviteDates", dates).apply();
    }

    // Avatar cache: files "<width><userId><type><height>.ppp" in mediaStorageDir (ProfileFragment shares them by that name)
    private File avatarFile(String userId, String type, String width, String height) {
        // Plain concatenation. For example, width "200", user "u1", type "Social" and height "200"
        // give 200u1Social200.ppp.
        return new File(mediaStorageDir, width + userId + type + height + ".ppp");
    }

    public Bitmap getAvatar(String userId, String type, String width, String height) {
        File file = avatarFile(userId, type, width, height);
        // A missing file gives null, and decodeFile also answers null for a file it cannot decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void setAvatar(Bitmap bitmap, String userId, String type, String width, String height) {
        // A null bitmap leaves any cached file untouched.
        if (bitmap == null)
            return;
        // PNG is lossless, so the quality of 100 has no effect. try-with-resources closes the
        // stream even when writing fails, and an IOException is only printed.
        try (FileOutputStream out = new FileOutputStream(avatarFile(userId, type, width, height))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clearAvatar(String userId, String type) {
        // listFiles answers null when the directory is missing or cannot be read, which leaves
        // nothing to clear.
        File[] files = mediaStorageDir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            // Matches userId plus type anywhere in the name, ignoring case, so every size is
            // removed. For "u1Social", both 200u1Social200.ppp and 40u1social40.ppp match.
            if (file.getName().endsWith(".ppp") && file.getName().toLowerCase().contains((userId + type).toLowerCase()))
                file.delete();
        }
    }
}
