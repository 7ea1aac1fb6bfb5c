/*
 * Edits the user's Social or Business profile, starting from the locally stored ContactModel.
 * selectTab fills the form from the chosen profile and records the tab in a static field. save
 * turns the form back into that profile, stores it in Preferences, encrypts a ContactModel holding
 * only that profile and uploads it along with the profile's hash. Multi-value fields are edited
 * one entry per line and parsed back by the get helpers, which keep phone types and any addresses
 * after the first. A picked image is decoded here and handed to ContactManager.
 */
package co.ixdatix.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.ixdatix.android.network.GetMainProfileQuery.AddressModel;
import co.ixdatix.android.network.GetMainProfileQuery.BusinessProfile;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.GetMainProfileQuery.EmailModel;
import co.ixdatix.android.network.GetMainProfileQuery.PhoneModel;
import co.ixdatix.android.network.GetMainProfileQuery.SocialNetworkModel;
import co.ixdatix.android.network.GetMainProfileQuery.SocialProfile;
import co.ixdatix.android.network.MainAPI;
import co.ixdatix.android.utils.ContactManager;
import co.ixdatix.android.utils.PGPHelper;
import co.ixdatix.android.utils.Preferences;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainProfileEditActivity extends BaseActivity {

    /**
     * 0 is Social and 1 is Business; because it is static, a new screen reopens the last tab, and
     * save always uses the tab currently shown.
     */
    public static int selectTabId = 0;

    /**
     * Request code matched in onActivityResult to recognise the picker's result.
     */
    private static final int PICK_PHOTO = 1;

    private TextView textViewSocial;
    private TextView textViewBusiness;
    private EditText editTextPhones;
    private EditText editTextEmails;
    private EditText editTextWebsite;
    private EditText editTextNetworks;
    private EditText editTextStreet1;
    private EditText editTextStreet2;
    private EditText editTextCity;
    private EditText editTextState;
    private EditText editTextZip;
    private EditText editTextCountry;
    private EditText editTextJobTitle;
    private EditText editTextJobPosition;
    private TextView textViewPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_profile_edit);

        editTextPhones = (EditText) findViewById(R.id.editTextPhones);
        editTextEmails = (EditText) findViewById(R.id.editTextEmails);
        editTextWebsite = (EditText) findViewById(R.id.editTextWebsite);
        editTextNetworks = (EditText) findViewById(R.id.editTextNetworks);
        editTextStreet1 = (EditText) findViewById(R.id.editTextStreet1);
        editTextStreet2 = (EditText) findViewById(R.id.editTextStreet2);
        editTextCity = (EditText) findViewById(R.id.editTextCity);
        editTextState = (EditText) findViewById(R.id.editTextState);
        editTextZip = (EditText) findViewById(R.id.editTextZip);
        editTextCountry = (EditText) findViewById(R.id.editTextCountry);
        editTextJobTitle = (EditText) findViewById(R.id.editTextJobTitle);
        editTextJobPosition = (EditText) findViewById(R.id.editTextJobPosition);

        // The Social profile's photo, from the system's image picker
        textViewPhoto = (TextView) findViewById(R.id.textViewPhoto);
        textViewPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });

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

        // Fills the form from the stored profile; it must run after every view above is bound,
        // since selectTab writes to all of them.
        selectTab(selectTabId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled picker and a result without a content address.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        // try-with-resources closes the stream; decodeStream returns null for data that is not an
        // image, which is handled just below.
        try (InputStream stream = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            showNotification("The picture could not be read", Color.RED);
            return;
        }

        // Non-cancelable, so the user waits until ContactManager reports back; both outcomes close
        // the dialog.
        startProgress("Loading", false);
        ContactManager.setProfileImage(this, bitmap, new ContactManager.ContactManagerListener() {
            @Override
            public void onComplete() {
                stopProgress();
            }

            @Override
            public void onError(String message) {
                stopProgress();
                showNotification(message, Color.RED);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back arrow and the system back both leave through here, with the reversed slide
        // animation.
        finish();
        overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
    }

    // Shows the fields of the chosen profile as ProfileFragment shows them: one phone, e-mail or "network url" per line,
    // the first address; the photo and website on Social only, the job on Business only
    private void selectTab(int tabId) {
        selectTabId = tabId;
        // The chosen tab gets the highlight colour and the other gets black; the photo and website
        // belong to Social, the job fields to Business.
        textViewSocial.setTextColor(tabId == 0 ? Color.parseColor("#ffF68C1F") : Color.BLACK);
        textViewBusiness.setTextColor(tabId == 1 ? Color.parseColor("#ffF68C1F") : Color.BLACK);
        textViewPhoto.setVisibility(tabId == 0 ? View.VISIBLE : View.GONE);
        editTextWebsite.setVisibility(tabId == 0 ? View.VISIBLE : View.GONE);
        editTextJobTitle.setVisibility(tabId == 1 ? View.VISIBLE : View.GONE);
        editTextJobPosition.setVisibility(tabId == 1 ? View.VISIBLE : View.GONE);

        // Assumes a stored profile; a missing Social or Business profile leaves the lists empty
        // and the strings blank, so the form shows empty fields.
        ContactModel myProfile = preferences.getMyProfile();
        ArrayList<PhoneModel> phones = new ArrayList<>();
        ArrayList<EmailModel> emails = new ArrayList<>();
        ArrayList<SocialNetworkModel> networks = new ArrayList<>();
        ArrayList<AddressModel> addresses = new ArrayList<>();
        String website = "";
        String jobTitle = "";
        String jobPosition = "";
        if (tabId == 0 && myProfile.socialProfile() != null) {
            phones = myProfile.socialProfile().phones;
            emails = myProfile.socialProfile().emails;
            networks = myProfile.socialProfile().networks;
            addresses = myProfile.socialProfile().addresses;
            website = myProfile.socialProfile().website;
        } else if (tabId == 1 && myProfile.businessProfile() != null) {
            phones = myProfile.businessProfile().phones;
            emails = myProfile.businessProfile().emails;
            networks = myProfile.businessProfile().networks;
            addresses = myProfile.businessProfile().addresses;
            jobTitle = myProfile.businessProfile().jobtitle;
            jobPosition = myProfile.businessProfile().jobposition;
        }

        StringBuilder text = new StringBuilder();
        // One value per line, trimmed to drop the last newline, e.g. phones "111" and "222" give
        // "111\n222", which getPhones splits back.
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
                // Name and url are joined by one space, e.g. "site" and "u" give "site u", the
                // shape getNetworks parses.
                text.append(network.network).append(" ").append(network.url).append("\n");
            }
        }
        editTextNetworks.setText(text.toString().trim());

        editTextWebsite.setText(website);

        // Only the first address is shown; with none, an empty AddressModel fills the address
        // fields with its unset values.
        AddressModel address = addresses != null && addresses.size() > 0 ? addresses.get(0) : new AddressModel();
        editTextStreet1.setText(address.street1);
        editTextStreet2.setText(address.street2);
        editTextCity.setText(address.city);
        editTextState.setText(address.state);
        editTextZip.setText(address.zip);
        editTextCountry.setText(address.country);

        editTextJobTitle.setText(jobTitle);
        editTextJobPosition.setText(jobPosition);
    }

    private void save() {
        // Assumes a stored profile, as selectTab does.
        ContactModel myProfile = preferences.getMyProfile();
        String identity;
        String hash;
        // Carries only the edited profile, with empty profile and contact lists; this is what gets
        // encrypted, while myProfile keeps everything and is stored locally.
        ContactModel privateData = new ContactModel();
        privateData.profiles = new ArrayList<>();
        privateData.contacts = new ArrayList<>();

        if (selectTabId == 0) {
            SocialProfile profile = myProfile.socialProfile() != null ? myProfile.socialProfile() : new SocialProfile();
            // The old phones and addresses are passed in so that phone types and extra addresses
            // survive the edit.
            profile.phones = getPhones(profile.phones);
            profile.emails = getEmails();
            profile.website = editTextWebsite.getText().toString().trim();
            profile.networks = getNetworks();
            profile.addresses = getAddresses(profile.addresses);
            myProfile.updateSocialProfile(profile);
            privateData.updateSocialProfile(profile);
            identity = "social";
            hash = profile.hash;
        } else {
            BusinessProfile profile = myProfile.businessProfile() != null ? myProfile.businessProfile() : new BusinessProfile();
            profile.phones = getPhones(profile.phones);
            profile.emails = getEmails();
            profile.networks = getNetworks();
            profile.addresses = getAddresses(profile.addresses);
            profile.jobtitle = editTextJobTitle.getText().toString().trim();
            profile.jobposition = editTextJobPosition.getText().toString().trim();
            myProfile.updateBusinessProfile(profile);
            privateData.updateBusinessProfile(profile);
            identity = "business";
            hash = profile.hash;
        }
        // The local copy is written before encryption and upload, so it holds the edit whatever
        // their outcome.
        preferences.setMyProfile(myProfile);

        // Private data as SignInActivity reads it back: base64 of the PGP message of a ContactModel with that profile
        PGPHelper pgpHelper = new PGPHelper();
        // Keys are set up from the full main name; a null result from encrypt ends the save before
        // any request is made.
        pgpHelper.init(this, myProfile.getMainNameFull());
        String encrypted = pgpHelper.encrypt(new Gson().toJson(privateData));
        if (encrypted == null) {
            showNotification("Encryption failed", Color.RED);
            return;
        }
        // NO_WRAP keeps the base64 on one line, with no line breaks.
        String data = Base64.encodeToString(encrypted.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        startProgress("Loading", false);
        MainAPI mainApi = Preferences.getClient().create(MainAPI.class);
        // identity names which profile the data replaces ("social" or "business"), and hash is
        // that profile's current hash.
        Call<ResponseBody> call = mainApi.updatePrivateData(preferences.getCookies(), preferences.getStoken(), "YOUR_APP_ID", identity, data, hash);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                stopProgress();
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    // A "success" of true closes the screen; otherwise the first entry of "data"
                    // supplies the message, e.g. {"success":false,"data":[{"errorMessage":"m"}]}
                    // shows "m". A null body or a missing key throws and shows "Not saved".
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
                // A network failure shows the exception's message.
                showNotification(t.getMessage(), Color.RED);
            }
        });
    }

    // Keeps the type of a phone already there, a new one is "mobile"
    private ArrayList<PhoneModel> getPhones(ArrayList<PhoneModel> oldPhones) {
        ArrayList<PhoneModel> phones = new ArrayList<>();
        // Blank lines are skipped, and each value is trimmed.
        for (String line : editTextPhones.getText().toString().split("\n")) {
            if (line.trim().length() > 0) {
                PhoneModel phone = new PhoneModel();
                phone.phone = line.trim();
                phone.type = "mobile";
                if (oldPhones != null) {
                    for (PhoneModel oldPhone : oldPhones) {
                        // A number already present keeps its stored type, and with several matches
                        // the last one wins; e.g. old 555 typed "work" and text "555\n777" give
                        // 555 work and 777 mobile.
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
                // Only the address text is set on each new EmailModel.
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
            // Splits at the first run of whitespace: "site  u v" gives network "site" and url "u
            // v". A name alone gets an empty url, and a blank line, whose first part is empty, is
            // skipped.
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

    // The first address is the one edited (and shown); the others stay
    private ArrayList<AddressModel> getAddresses(ArrayList<AddressModel> oldAddresses) {
        ArrayList<AddressModel> addresses = new ArrayList<>();
        AddressModel address = new AddressModel();
        address.street1 = editTextStreet1.getText().toString().trim();
        address.street2 = editTextStreet2.getText().toString().trim();
        address.city = editTextCity.getText().toString().trim();
        address.state = editTextState.getText().toString().trim();
        address.zip = editTextZip.getText().toString().trim();
        address.country = editTextCountry.getText().toString().trim();
        // The edited address is added only when some field has text; otherwise the list starts
        // with the old second address.
        if ((address.street1 + address.street2 + address.city + address.state + address.zip + address.country).length() > 0) {
            addresses.add(address);
        }
        // Addresses after the first are kept in order, e.g. old [A, B, C] with blank fields give
        // [B, C], and B is what selectTab shows next time.
        if (oldAddresses != null && oldAddresses.size() > 1) {
            addresses.addAll(oldAddresses.subList(1, oldAddresses.size()));
        }
        return addresses;
    }
}
