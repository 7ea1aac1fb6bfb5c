package co.ixdatix.android;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.ixdatix.android.network.GetMainProfileQuery.BusinessProfile;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.GetMainProfileQuery.EmailModel;
import co.ixdatix.android.network.GetMainProfileQuery.PhoneModel;
import co.ixdatix.android.network.GetMainProfileQuery.SocialNetworkModel;
import co.ixdatix.android.network.GetMainProfileQuery.SocialProfile;
import co.ixdatix.android.network.MainAPI;
import co.ixdatix.android.utils.PGPHelper;
import co.ixdatix.android.utils.Preferences;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainProfileEditActivity extends BaseActivity {

    public static int selectTabId = 0;

    private TextView textViewSocial;
    private TextView textViewBusiness;
    private EditText editTextPhones;
    private EditText editTextEmails;
    private EditText editTextWebsite;
    private EditText editTextNetworks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_profile_edit);

        editTextPhones = (EditText) findViewById(R.id.editTextPhones);
        editTextEmails = (EditText) findViewById(R.id.editTextEmails);
        editTextWebsite = (EditText) findViewById(R.id.editTextWebsite);
        editTextNetworks = (EditText) findViewById(R.id.editTextNetworks);

        textViewSocial = (TextView) findViewById(R.id.textViewSocial);
        textViewSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        textViewBusiness = (TextView) findViewById(R.id.textViewBusiness);
        textViewBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.textViewSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        selectTab(selectTabId);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
    }

    // Shows the fields of the chosen profile: one phone, e-mail or "network url" per line
    private void selectTab(int tabId) {
        selectTabId = tabId;
        textViewSocial.setTextColor(tabId == 0 ? Color.parseColor("#ffF68C1F") : Color.BLACK);
        textViewBusiness.setTextColor(tabId == 1 ? Color.parseColor("#ffF68C1F") : Color.BLACK);

        ContactModel myProfile = preferences.getMyProfile();
        ArrayList<PhoneModel> phones = new ArrayList<>();
        ArrayList<EmailModel> emails = new ArrayList<>();
        ArrayList<SocialNetworkModel> networks = new ArrayList<>();
        String website = "";
        if (tabId == 0 && myProfile.socialProfile() != null) {
            phones = myProfile.socialProfile().phones;
            emails = myProfile.socialProfile().emails;
            networks = myProfile.socialProfile().networks;
            website = myProfile.socialProfile().website;
        } else if (tabId == 1 && myProfile.businessProfile() != null) {
            phones = myProfile.businessProfile().phones;
            emails = myProfile.businessProfile().emails;
            networks = myProfile.businessProfile().networks;
            website = myProfile.businessProfile().website;
        }

        StringBuilder text = new StringBuilder();
        if (phones != null) {
            for (PhoneModel phone : phones) {
                text.append(phone.phone).append("\n");
            }
        }
        editTextPhones.setText(text.toString().trim());

        text = new StringBuilder();
        if (emails != null) {
            for (EmailModel email : emails) {
                text.append(email.email).append("\n");
            }
        }
        editTextEmails.setText(text.toString().trim());

        text = new StringBuilder();
        if (networks != null) {
            for (SocialNetworkModel network : networks) {
                text.append(network.network).append(" ").append(network.url).append("\n");
            }
        }
        editTextNetworks.setText(text.toString().trim());

        editTextWebsite.setText(website);
    }

    private void save() {
        ContactModel myProfile = preferences.getMyProfile();
        String identity;
        String hash;
        ContactModel privateData = new ContactModel();
        privateData.profiles = new ArrayList<>();
        privateData.contacts = new ArrayList<>();

        if (selectTabId == 0) {
            SocialProfile profile = myProfile.socialProfile() != null ? myProfile.socialProfile() : new SocialProfile();
            profile.phones = getPhones(profile.phones);
            profile.emails = getEmails();
            profile.website = editTextWebsite.getText().toString().trim();
            profile.networks = getNetworks();
            myProfile.updateSocialProfile(profile);
            privateData.updateSocialProfile(profile);
            identity = "social";
            hash = profile.hash;
        } else {
            BusinessProfile profile = myProfile.businessProfile() != null ? myProfile.businessProfile() : new BusinessProfile();
            profile.phones = getPhones(profile.phones);
            profile.emails = getEmails();
            profile.website = editTextWebsite.getText().toString().trim();
            profile.networks = getNetworks();
            myProfile.updateBusinessProfile(profile);
            privateData.updateBusinessProfile(profile);
            identity = "business";
            hash = profile.hash;
        }
        preferences.setMyProfile(myProfile);

        // Private data as SignInActivity reads it back: base64 of the PGP message of a ContactModel with that profile
        PGPHelper pgpHelper = new PGPHelper();
        pgpHelper.init(this, myProfile.getMainNameFull());
        String encrypted = pgpHelper.encrypt(new Gson().toJson(privateData));
        if (encrypted == null) {
            showNotification("Encryption failed", Color.RED);
            return;
        }
        String data = Base64.encodeToString(encrypted.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        startProgress("Loading", false);
        MainAPI mainApi = Preferences.getClient().create(MainAPI.class);
        Call<ResponseBody> call = mainApi.updatePrivateData(preferences.getCookies(), preferences.getStoken(), "YOUR_APP_ID", identity, data, hash);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                stopProgress();
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    if (result.getBoolean("success")) {
                        finish();
                        overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
                    } else {
                        showNotification(result.getJSONArray("data").getJSONObject(0).getString("errorMessage"), Color.RED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showNotification("Not saved", Color.RED);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                stopProgress();
                showNotification(t.getMessage(), Color.RED);
            }
        });
    }

    // Keeps the type of a phone already there, a new one is "mobile"
    private ArrayList<PhoneModel> getPhones(ArrayList<PhoneModel> oldPhones) {
        ArrayList<PhoneModel> phones = new ArrayList<>();
        for (String line : editTextPhones.getText().toString().split("\n")) {
            if (line.trim().length() > 0) {
                PhoneModel phone = new PhoneModel();
                phone.phone = line.trim();
                phone.type = "mobile";
                if (oldPhones != null) {
                    for (PhoneModel oldPhone : oldPhones) {
                        if (phone.phone.equals(oldPhone.phone) && oldPhone.type != null) {
                            phone.type = oldPhone.type;
                        }
                    }
                }
                phones.add(phone);
            }
        }
        return phones;
    }

    private ArrayList<EmailModel> getEmails() {
        ArrayList<EmailModel> emails = new ArrayList<>();
        for (String line : editTextEmails.getText().toString().split("\n")) {
            if (line.trim().length() > 0) {
                EmailModel email = new EmailModel();
                email.email = line.trim();
                emails.add(email);
            }
        }
        return emails;
    }

    private ArrayList<SocialNetworkModel> getNetworks() {
        ArrayList<SocialNetworkModel> networks = new ArrayList<>();
        for (String line : editTextNetworks.getText().toString().split("\n")) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts[0].length() > 0) {
                SocialNetworkModel network = new SocialNetworkModel();
                network.network = parts[0];
                network.url = parts.length > 1 ? parts[1].trim() : "";
                networks.add(network);
            }
        }
        return networks;
    }
}
