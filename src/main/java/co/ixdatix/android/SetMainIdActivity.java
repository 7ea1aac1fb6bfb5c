/*
 * Lets the person pick a Main ID under the city chosen earlier and checks with the server that it
 * is free. In edit mode it then saves the ID to the stored profile; otherwise it finishes sign-up.
 * The sign-up path is a chain that hops between threads: makeKeys builds the keys and identities
 * on a worker thread, signUp sends the first step from the UI thread, sendPrivateData uploads each
 * identity on a worker thread, and openProfile refreshes the stored profile and opens the contact
 * list. The chain reads static state filled in by earlier screens: selectedCity here and the
 * sign-up fields on LoginActivity.
 */
package co.ixdatix.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.ixdatix.android.network.GetCitiesQuery.GetCitiesQueryResponse;
import co.ixdatix.android.network.GetMainProfileQuery.BasicProfile;
import co.ixdatix.android.network.GetMainProfileQuery.BusinessProfile;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.GetMainProfileQuery.EmailModel;
import co.ixdatix.android.network.GetMainProfileQuery.PhoneModel;
import co.ixdatix.android.network.GetMainProfileQuery.Profile;
import co.ixdatix.android.network.GetMainProfileQuery.SocialProfile;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.IsMainIdUniqueQuery.IIsMainIdUniqueQueryListener;
import co.ixdatix.android.network.IsMainIdUniqueQuery.IsMainIdUniqueQueryRequest;
import co.ixdatix.android.network.IsMainIdUniqueQuery.IsMainIdUniqueQueryResponse;
import co.ixdatix.android.network.IsMainIdUniqueQuery.IsMainIdUniqueQueryTask;
import co.ixdatix.android.network.MainAPI;
import co.ixdatix.android.network.SignUpStep1Command.ISignUpStep1CommandListener;
import co.ixdatix.android.network.SignUpStep1Command.SignUpStep1CommandRequest;
import co.ixdatix.android.network.SignUpStep1Command.SignUpStep1CommandResponse;
import co.ixdatix.android.network.SignUpStep1Command.SignUpStep1CommandTask;
import co.ixdatix.android.utils.ContactManager;
import co.ixdatix.android.utils.CryptoManager;
import co.ixdatix.android.utils.PGPHelper;
import co.ixdatix.android.utils.Preferences;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class SetMainIdActivity extends BaseActivity {

    public static ArrayList<GetCitiesQueryResponse> cities;
    public static ArrayList<GetCitiesQueryResponse> startCities;
    /**
     * Must be non-null before this activity starts, because onCreate, callDone, saveEdit, makeKeys
     * and signUp all read its codes without a check.
     */
    public static GetCitiesQueryResponse selectedCity;

    public interface OnCompleteListener {
        void onComplete(String s);
        void onError(String e);
    }

    private EditText editTextMainId;
    /**
     * Set from the IS_EDIT extra; true sends a free Main ID to saveEdit instead of generating keys
     * and signing up.
     */
    private boolean isEdit = false;
    /**
     * The normalized Main ID from the last Done press, read later by saveEdit, makeKeys and
     * signUp.
     */
    private String login;
    /**
     * Assigned on the key thread in makeKeys, then read on the UI thread in signUp and on the
     * upload thread in sendPrivateData; each later step starts only after makeKeys has set it.
     */
    private PGPHelper pgpHelper;
    // the new person's Basic, Social and Business profiles, with their keystores
    private ContactModel identities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_main_id);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            isEdit = extra.getBoolean("IS_EDIT", false);
        }

        ((TextView) findViewById(R.id.textViewMainIdPrefix)).setText(selectedCity.CountryCode + " " + selectedCity.CityCode);
        editTextMainId = (EditText) findViewById(R.id.editTextMainId);

        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callDone();
            }
        });
    }

    private void callDone() {
        // Spaces are removed and letters upper-cased before the empty check, so "ab 12" becomes
        // "AB12" and input made only of spaces counts as empty.
        login = editTextMainId.getText().toString().replace(" ", "").toUpperCase();
        if (login.length() == 0) {
            showNotification("Please enter your Main ID.", Color.RED);
            return;
        }

        // The progress stays up through the chain below and is stopped only at one of its ends: a
        // taken ID, saveEdit, showError or the last sign-up step.
        startProgress("Loading", false);
        IsMainIdUniqueQueryRequest request = new IsMainIdUniqueQueryRequest();
        request.Country = selectedCity.CountryCode;
        request.City = selectedCity.CityCode;
        request.Login = login;
        new IsMainIdUniqueQueryTask(this, request).On(new IIsMainIdUniqueQueryListener() {
            @Override
            public void Success(IsMainIdUniqueQueryResponse response) {
                // A taken ID stops here; a free one either updates the stored profile or starts
                // key generation.
                if (!response.isUnique) {
                    stopProgress();
                    showNotification("This Main ID is already taken.", Color.RED);
                } else if (isEdit) {
                    saveEdit();
                } else {
                    makeKeys();
                }
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                showError(errors);
            }
        });
    }

    private void saveEdit() {
        // Edit mode only changes the country, city and Main ID of the locally stored profile, then
        // returns RESULT_OK to the screen that started this one.
        ContactModel myProfile = preferences.getMyProfile();
        myProfile.country = selectedCity.CountryCode;
        myProfile.city = selectedCity.CityCode;
        myProfile.main_name = login;
        preferences.setMyProfile(myProfile);

        stopProgress();
        setResult(RESULT_OK);
        finish();
    }

    // PGP keys and an Ethereum key per identity take a while: made off the UI thread
    private void makeKeys() {
        // The work runs on a worker thread; its results land in pgpHelper and identities, and
        // signUp is posted back to the UI thread only after both are set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                pgpHelper = new PGPHelper();
                // The PGP identity string is the full Main ID: country code, city code and login
                // joined by spaces.
                pgpHelper.init(getApplicationContext(), selectedCity.CountryCode + " " + selectedCity.CityCode + " " + login);

                Gson gson = new Gson();
                CryptoManager cryptoManager = new CryptoManager(getApplicationContext());

                // The same phone and email objects go into both the Basic and Social profiles,
                // filled from LoginActivity's static sign-up fields.
                PhoneModel phone = new PhoneModel();
                phone.phone = LoginActivity.phone;
                phone.type = "mobile";
                EmailModel email = new EmailModel();
                email.email = LoginActivity.email;

                BasicProfile basicProfile = new BasicProfile();
                basicProfile.phones.add(phone);
                basicProfile.emails.add(email);
                // Basic gets two generated keystores, one named basic and one named did; Social
                // and Business get one each. Gson turns each keystore into JSON before the
                // profile's setter receives it.
                basicProfile.setKeystoreToBase64(gson.toJson(cryptoManager.generateETHKeys("121212", "basic", null)));
                basicProfile.setKeystoreDidToBase64(gson.toJson(cryptoManager.generateETHKeys("121212", "did", null)));

                SocialProfile socialProfile = new SocialProfile();
                socialProfile.phones.add(phone);
                socialProfile.emails.add(email);
                socialProfile.setKeystoreToBase64(gson.toJson(cryptoManager.generateETHKeys("121212", "social", null)));

                BusinessProfile businessProfile = new BusinessProfile();
                businessProfile.setKeystoreToBase64(gson.toJson(cryptoManager.generateETHKeys("121212", "business", null)));

                identities = new ContactModel();
                identities.updateBasicProfile(basicProfile);
                identities.updateSocialProfile(socialProfile);
                identities.updateBusinessProfile(businessProfile);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        signUp();
                    }
                });
            }
        }).start();
    }

    private void signUp() {
        // The first sign-up step carries the names, email, password and phone from LoginActivity,
        // the chosen location and Main ID, and the PGP public key.
        SignUpStep1CommandRequest request = new SignUpStep1CommandRequest();
        request.First = LoginActivity.firstName;
        request.Last = LoginActivity.lastName;
        request.Email = LoginActivity.email;
        request.Password = LoginActivity.password;
        request.Phone = LoginActivity.phone;
        request.LocationId = selectedCity.LocationId;
        request.Main_Country = selectedCity.CountryCode;
        request.Main_City = selectedCity.CityCode;
        request.Main_Login = login;
        // The public key text is sent as Base64 of its UTF-8 bytes; NO_WRAP keeps line breaks out
        // of the form value.
        request.PGP_PublicKey = Base64.encodeToString(pgpHelper.getPublicKey().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        new SignUpStep1CommandTask(this, request).On(new ISignUpStep1CommandListener() {
            @Override
            public void Success(SignUpStep1CommandResponse response) {
                // A token is stored only when data is a string; any other shape leaves the stored
                // token as it was, and the private data is still sent.
                if (response.data instanceof String) {
                    preferences.setToken((String) response.data);
                }
                sendPrivateData();
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                showError(errors);
            }
        });
    }

    // Each identity's profile, encrypted with the person's own PGP key, as SignInActivity reads it back
    private void sendPrivateData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MainAPI webAPI = Preferences.getClient().create(MainAPI.class);
                boolean sent = true;
                for (Profile identity : identities.profiles) {
                    ContactModel privateData = new ContactModel();
                    privateData.profiles = new ArrayList<>();
                    privateData.profiles.add(identity);
                    String data = Base64.encodeToString(pgpHelper.encrypt(new Gson().toJson(privateData)).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    try {
                        // execute() sits on the left of &&, so every profile is still uploaded
                        // after an earlier failure; sent stays false once any upload fails or
                        // throws.
                        sent = webAPI.sendPrivateData(preferences.getCookies(), preferences.getStoken(), "YOUR_APP_ID",
                                identity.type.toLowerCase(), data).execute().isSuccessful() && sent;
                    } catch (Exception e) {
                        e.printStackTrace();
                        sent = false;
                    }
                }

                // Copied to a final local so the UI-thread Runnable can read it.
                final boolean finalSent = sent;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalSent) {
                            openProfile();
                        } else {
                            stopProgress();
                            showNotification("Your profile could not be saved. Try again.", Color.RED);
                        }
                    }
                });
            }
        }).start();
    }

    private void openProfile() {
        // ContactManager.getProfile runs first; when it completes, the stored profile's profiles
        // are replaced with the ones built in makeKeys, which hold the generated keystores.
        ContactManager.getProfile(this, new ContactManager.ContactManagerListener() {
            @Override
            public void onComplete() {
                ContactModel myProfile = preferences.getMyProfile();
                myProfile.profiles = identities.profiles;
                preferences.setMyProfile(myProfile);

                stopProgress();
                // Passes is_start=true, and finish keeps Back from returning to this screen.
                startActivity(new Intent(SetMainIdActivity.this, ContactListActivity2.class).putExtra("is_start", true));
                finish();
            }

            @Override
            public void onError(String message) {
                stopProgress();
                showNotification(message, Color.RED);
            }
        });
    }

    private void showError(JsonModelStateData[] errors) {
        stopProgress();
        // Shows only the first entry whose isValid is false and stops there; if no entry is false,
        // the progress is still stopped.
        for (int i = 0; i < errors.length; i++) {
            if (!errors[i].isValid) {
                showNotification(errors[i].errorMessage, Color.RED);
                break;
            }
        }
    }
}
