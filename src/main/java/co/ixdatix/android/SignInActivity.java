/*
 * Runs the sign-in screen: a formatted ID field and a password field, keyboard-aware padding, a
 * looping background video and a one-time intro animation. The two text watchers call
 * setDoneActionsIn, which enables the sign-in button and switches the password field's IME action
 * between NEXT and DONE. callIn sends the credentials and, on success, stores the token and loads
 * the stored profile. It then fetches, decrypts and merges the basic, social, business and
 * optional web sections one after another through loadPrivateData, then opens the contact list.
 * onResume posts timed showAnimation steps to the UI thread through the shared Handler h.
 */
package co.ixdatix.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import co.ixdatix.android.dbmodel.Wallet;
import co.ixdatix.android.network.GetMainProfileQuery.BasicProfile;
import co.ixdatix.android.network.GetMainProfileQuery.BusinessProfile;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.GetMainProfileQuery.Hash;
import co.ixdatix.android.network.GetMainProfileQuery.SocialProfile;
import co.ixdatix.android.network.GetMainProfileQuery.WebProfile;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.MainAPI;
import co.ixdatix.android.network.SingInCommand.ISingInCommandListener;
import co.ixdatix.android.network.SingInCommand.SingInCommandRequest;
import co.ixdatix.android.network.SingInCommand.SingInCommandResponse;
import co.ixdatix.android.network.SingInCommand.SingInCommandTask;
import co.ixdatix.android.utils.ContactManager;
import co.ixdatix.android.utils.CryptoManager;
import co.ixdatix.android.utils.PGPHelper;
import co.ixdatix.android.utils.Preferences;

import com.google.gson.Gson;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends BaseActivity {

    private EditText editTextMainId;
    private EditText editTextPassword;
    private Button buttonSignIn;

    /**
     * Created on the main thread in onCreate, so the worker threads in onResume use it to run each
     * showAnimation step on the UI thread.
     */
    private Handler h;
    /**
     * True while setDoneActionsIn reconfigures the password field, so the password watcher does
     * not call it again during that work.
     */
    private boolean isUpdateEditText = false;
    /**
     * Set while the ID watcher rewrites the field, and cleared at the end of setDoneActionsIn,
     * which the watcher always calls after a rewrite.
     */
    private boolean isEditMainId = false;
    /**
     * Last text the ID watcher wrote itself. When setText fires the watcher again with this exact
     * text, the watcher returns at once instead of reformatting without end.
     */
    private String oldMainId = "";
    private View tv_forgot;
    private View tv_sign_up;
    private VideoView mVideoView;
    private DisplayMetrics metrics;
    /**
     * Makes the intro animation run once per activity instance, even though onResume runs on every
     * return to the screen.
     */
    private boolean isShowAnim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        h = new Handler();

        TwitterAuthConfig authConfig =
                new TwitterAuthConfig(
                        "YOUR_TWITTER_KEY",
                        "YOUR_TWITTER_SECRET");
        // Initialises Fabric with the Twitter kit, using the auth config built just above.
        Fabric.with(this, new Twitter(authConfig));

        editTextPassword = (EditText)findViewById(R.id.editTextPassword);
        editTextPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editTextPassword.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Semibold.ttf"));

        // Strips spaces from each inserted chunk of password text. Because it comes first in the
        // filter array, the 32-character length limit counts characters after the spaces are
        // removed.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.toString().replace(" ", "");
            }
        };

        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(32);
        editTextPassword.setFilters(new InputFilter[] { filter, lengthFilter });

        // Handles only the DONE action. setDoneActionsIn switches the field to DONE only when both
        // inputs are valid.
        editTextPassword.setOnEditorActionListener(new DoneOnEditorActionListenerIn());
        editTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignores changes made while setDoneActionsIn is changing the input type and
                // cursor, so that method is not entered again.
                if (isUpdateEditText)
                    return;
                setDoneActionsIn();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buttonSignIn = (Button) findViewById(R.id.buttonSignIn);
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callIn();
            }
        });

        editTextMainId = (EditText)findViewById(R.id.editTextMainId);
        editTextMainId.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Upper-cases every character typed or pasted into the ID before the watcher formats it.
        editTextMainId.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        editTextMainId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sBefore, int start, int before, int count) {
                // Returns at once when the change is the field's own formatted text being written
                // back by setText below.
                if (oldMainId.equals(sBefore.toString()))
                    return;

                String s = sBefore.toString().trim();

                // Reformats only when at least three characters remain after trimming. For
                // example, deleting back to "AB " trims to "AB", so the text is left as it is.
                if (s.length() > 2 && !isEditMainId) {
                    isEditMainId = true;
                    int index = editTextMainId.getSelectionStart();
                    s = s.replace(" ", "");
                    // Spaces are removed, then one is inserted after two characters. For example,
                    // typing "C" after "AB" gives "ABC", which becomes "AB C".
                    String formattedMainId = s.substring(0, 2) + ' ' + s.substring(2);

                    // A second space goes after position 6, giving the shape "XX XXXX rest". For
                    // example, "AB CDEF" typed on from "AB CDE" becomes "AB CDE F".
                    if (formattedMainId.length() > 6) {
                        formattedMainId = formattedMainId.substring(0, 6) + ' ' + formattedMainId.substring(6).replace(" ", "");
                    }

                    // Stored before setText so the nested watcher call it triggers matches
                    // oldMainId and returns.
                    oldMainId = formattedMainId;
                    editTextMainId.setText(formattedMainId);

                    // When a space was added, a cursor resting at 3 or 7 moves past the new space.
                    // For example, "ABC" with the cursor at 3 becomes "AB C" with the cursor at 4,
                    // after the "C".
                    if (sBefore.toString().length() < formattedMainId.length()) {
                        if (index == 3) {
                            index = 4;
                        } else if (index == 7) {
                            index = 8;
                        }
                    } else {
                        // When nothing was added, such as after a deletion, a cursor at 3 or 7
                        // moves back before the space. For example, deleting "C" from "AB CDE"
                        // leaves the cursor at 2, so the next backspace removes a letter rather
                        // than the space.
                        if (index == 3) {
                            index = 2;
                        } else if (index == 7) {
                            index = 6;
                        }
                    }

                    editTextMainId.setSelection(index);

                    // Re-checks button and IME state, and clears isEditMainId so the next edit can
                    // be formatted.
                    setDoneActionsIn();
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        tv_forgot = findViewById(R.id.tv_forgot);
        tv_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this, ForgotActivity.class);
                startActivity(intent);
            }
        });

        tv_sign_up = findViewById(R.id.tv_sign_up);
        tv_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes sign-in and opens the welcome screen with a slide-in transition.
                finish();
                Intent intent = new Intent(SignInActivity.this, WelcomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
            }
        });

        final View activityRootView = findViewById(R.id.rootLayout);
        final LinearLayout input_container = (LinearLayout) findViewById(R.id.input_container);

        // Runs on every layout pass and treats a large gap between the root view height and the
        // visible frame as the soft keyboard being open.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);

                // For example, with a root height of 1920 and a visible frame 1100 tall,
                // heightDiff is 820, so the inputs get a bottom padding of 410 and are lifted
                // above the keyboard.
                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 150) { // if more than 150 pixels, it's probably a keyboard...
                    input_container.setPadding(0, 0, 0, heightDiff / 2);
                } else {
                    input_container.setPadding(0, 0, 0, 0);
                }
            }
        });

        // The button stays disabled until setDoneActionsIn finds a complete ID and a non-empty
        // password.
        buttonSignIn.setEnabled(false);
    }

    /**
     * Checks whether both inputs are complete and syncs the button and the password IME action to
     * match. The field is reconfigured only when its current action is the wrong one, so repeated
     * calls with an unchanged state do nothing to it.
     */
    private void setDoneActionsIn() {
        isUpdateEditText = true;

        // An ID longer than 8 characters means at least 7 characters in the formatted "XX XXXX
        // X..." shape, for example "AB CDEF G".
        if (editTextMainId.getText() != null && editTextMainId.getText().length() > 8
                        & editTextPassword.getText() != null & editTextPassword.getText().length() > 0) {
            if (editTextPassword.getImeOptions() == EditorInfo.IME_ACTION_NEXT) {
                buttonSignIn.setEnabled(true);
                // The input type is cleared and restored around the IME option change, and the
                // cursor is saved first and put back afterwards so typing continues at the same
                // place.
                int inputType = editTextPassword.getInputType();
                int selectionStart = editTextPassword.getSelectionStart();
                editTextPassword.setInputType(InputType.TYPE_NULL);
                editTextPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editTextPassword.setInputType(inputType);
                editTextPassword.setSelection(selectionStart);
            }
        } else {
            // Switches back to NEXT and disables the button once either input becomes incomplete.
            if (editTextPassword.getImeOptions() == EditorInfo.IME_ACTION_DONE) {
                buttonSignIn.setEnabled(false);
                int inputType = editTextPassword.getInputType();
                int selectionStart = editTextPassword.getSelectionStart();
                editTextPassword.setInputType(InputType.TYPE_NULL);
                editTextPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                editTextPassword.setInputType(inputType);
                editTextPassword.setSelection(selectionStart);
            }
        }
        // Reapplied after every check, because changing the input type can replace the field's
        // typeface.
        editTextPassword.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Semibold.ttf"));
        isUpdateEditText = false;
        isEditMainId = false;
    }

    /**
     * Sends the ID and password, keeping the progress indicator up across every follow-up request
     * until a final step stops it or opens the main screen. A rejected sign-in shows the first
     * validation message. A failure before the basic section is merged leaves the user on this
     * screen, while a failure in a later section still opens the main screen.
     */
    private void callIn() {
        startProgress("Loading", false);
        SingInCommandRequest singInCommandRequest = new SingInCommandRequest();
        singInCommandRequest.Login =  editTextMainId.getText().toString();
        singInCommandRequest.Password =  editTextPassword.getText().toString();

        SingInCommandTask singInCommandTask = new SingInCommandTask(this, singInCommandRequest);

        final CryptoManager cryptoManager = new CryptoManager(getApplicationContext());
        final Gson gson = new Gson();

        singInCommandTask.On(new ISingInCommandListener() {
            @Override
            public void Success(SingInCommandResponse model) {
                Preferences.trackEvent(SignInActivity.this, "LogIn", "true", editTextMainId.getText().toString(), 0, true);
                LoginActivity.isSignIn = true;
                // The token from the response is saved before the profile request, which runs
                // after it.
                preferences.setToken((String) model.data);

                // Loads the user's profile into preferences, then continues in onComplete using
                // the stored copy.
                ContactManager.getProfile(SignInActivity.this, new ContactManager.ContactManagerListener() {
                    @Override
                    public void onComplete() {
                        final ContactModel myProfile = preferences.getMyProfile();


                        String hashBasic = null;
                        String hashSocial = null;
                        String hashBusiness = null;
                        String hashWeb = null;

                        String basicContractAddress = "";
                        String socialContractAddress = "";
                        String businessContractAddress = "";
                        String webContractAddress = null;


                        // Collects a hash and contract address for each known identity, matched
                        // without regard to case. Unknown identities are ignored and a repeated
                        // identity keeps its last entry. The web address starts as null, and null
                        // later means the web section is skipped.
                        for (Hash hash : myProfile.hashes) {
                            if (hash.Identity.equalsIgnoreCase("basic")) {
                                basicContractAddress = hash.Contract;
                                hashBasic = hash.Hash;
                            } else if (hash.Identity.equalsIgnoreCase("social")) {
                                socialContractAddress = hash.Contract;
                                hashSocial  = hash.Hash;
                            } else if (hash.Identity.equalsIgnoreCase("business")) {
                                businessContractAddress = hash.Contract;
                                hashBusiness = hash.Hash;
                            } else if (hash.Identity.equalsIgnoreCase("web")) {
                                webContractAddress = hash.Contract;
                                hashWeb  = hash.Hash;
                            }
                        }

                        final PGPHelper pgpHelper = new PGPHelper();


                        try {
                            // The public key arrives base64-encoded and is stored as a UTF-8
                            // string.
                            String publicKey = new String(android.util.Base64.decode(myProfile.publicKey, android.util.Base64.NO_WRAP), "UTF-8");
                            preferences.setPGPpublic(publicKey);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                        // The private key is read as base64 text from the editKey view. If it is
                        // not valid base64, the exception is caught, privateKey stays null and
                        // nothing is stored.
                        String base64Private  = ((EditText) findViewById(R.id.editKey))
                                                                    .getText().toString();
                        String privateKey = null;
                        try {
                            privateKey = new String(android.util.Base64.decode(base64Private, android.util.Base64.NO_WRAP), "UTF-8");
                            preferences.setPGPprivate(privateKey);
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            e.printStackTrace();

                        }

                        // Final copies are needed because the local variables are reassigned in
                        // the loop above, and the nested listeners can capture only final or
                        // effectively final locals.
                        final String finalPrivateKey = privateKey;
                        final String finalHashBasic = hashBasic;
                        final String finalBasicContractAddress = basicContractAddress;
                        final String finalSocialContractAddress = socialContractAddress;
                        final String finalHashSocial  = hashSocial;
                        final String finalBusinessContractAddress = businessContractAddress;
                        final String finalHashBusiness = hashBusiness;
                        final String finalWebContractAddress = webContractAddress;
                        final String finalHashWeb  = hashWeb;

                        // Each section loads only after the previous one finishes: basic, then
                        // social, then business, then web if present. Every stage decrypts the
                        // payload with the private key, stamps the hash and contract address onto
                        // its section, merges it into myProfile and saves the profile, so stages
                        // already done stay saved if a later one fails.
                        loadPrivateData("basic", basicContractAddress, new SetMainIdActivity.OnCompleteListener() {
                            @Override
                            public void onComplete(String s) {
                                try {
                                    ContactModel profileModel = ContactModel.parse(pgpHelper.decrypt(s, finalPrivateKey));
                                    BasicProfile basicProfile = profileModel.basicProfile();

                                    basicProfile.hash = finalHashBasic;
                                    basicProfile.contractAddress = finalBasicContractAddress;

                                    myProfile.updateBasicProfile(basicProfile);
                                    // Only the basic stage replaces the contact list, taking it
                                    // from the decrypted basic payload.
                                    myProfile.contacts = profileModel.contacts;

                                    preferences.setMyProfile(myProfile);

                                    // Builds keys for the basic section from the keystore stored
                                    // in that section.
                                    cryptoManager.generateETHKeys("121212", "basic",
                                            gson.fromJson(myProfile.basicProfile().getKeystoreFromBase64(), Wallet.class));

                                    // When the basic section has no public keystore, the "did"
                                    // keys are generated with a null wallet. Otherwise they come
                                    // from the stored DID keystore.
                                    if (myProfile.basicProfile().publickeystore == null
                                            || myProfile.basicProfile().publickeystore.length() == 0)
                                    {
                                        cryptoManager.generateETHKeys("121212", "did", null);
                                    } else {
                                        cryptoManager.generateETHKeys("121212", "did", gson.fromJson(myProfile.basicProfile().getKeystoreDidFromBase64(), Wallet.class));

                                    }


                                    loadPrivateData("social", finalSocialContractAddress, new SetMainIdActivity.OnCompleteListener() {
                                        @Override
                                        public void onComplete(String s) {
                                            try {
                                                ContactModel profileModel = ContactModel.parse(pgpHelper.decrypt(s, finalPrivateKey));
                                                SocialProfile socialProfile = profileModel.socialProfile();

                                                socialProfile.hash = finalHashSocial;
                                                socialProfile.contractAddress = finalSocialContractAddress;

                                                myProfile.updateSocialProfile(socialProfile);
                                                preferences.setMyProfile(myProfile);

                                                cryptoManager.generateETHKeys("121212", "social",
                                                        gson.fromJson(myProfile.socialProfile().getKeystoreFromBase64(), Wallet.class));


                                                // Reached only after the social section has been
                                                // saved.
                                                loadPrivateData("business", finalBusinessContractAddress, new SetMainIdActivity.OnCompleteListener() {

                                                    @Override
                                                    public void onComplete(String s) {
                                                        try {
                                                            ContactModel profileModel = ContactModel.parse(pgpHelper.decrypt(s, finalPrivateKey));
                                                            BusinessProfile businessProfile = profileModel.businessProfile();

                                                            businessProfile.hash = finalHashBusiness;
                                                            businessProfile.contractAddress = finalBusinessContractAddress;

                                                            myProfile.updateBusinessProfile(businessProfile);
                                                            preferences.setMyProfile(myProfile);

                                                            cryptoManager.generateETHKeys("121212", "business",
                                                                    gson.fromJson(myProfile.businessProfile().getKeystoreFromBase64(), Wallet.class));


                                                            // A null web contract address means no "web" hash
                                                            // was found, so the flow goes straight to the main
                                                            // screen after the business section.
                                                            if (finalWebContractAddress == null) {
                                                                startMain();

                                                            } else {
                                                                loadPrivateData("web", finalWebContractAddress, new SetMainIdActivity.OnCompleteListener() {

                                                                    @Override
                                                                    public void onComplete(String s) {
                                                                        try {
                                                                            ContactModel profileModel = ContactModel.parse(pgpHelper.decrypt(s, finalPrivateKey));
                                                                            WebProfile webProfile = profileModel.webProfile();

                                                                            webProfile.hash = finalHashWeb;
                                                                            webProfile.contractAddress = finalWebContractAddress;


                                                                            myProfile.updateWebProfile(webProfile);
                                                                            preferences.setMyProfile(myProfile);

                                                                            cryptoManager.generateETHKeys("121212", "web",
                                                                                    gson.fromJson(myProfile.webProfile().getKeystoreFromBase64(), Wallet.class));


                                                                            startMain();


                                                                        } catch (Exception e) {
                                                                            // From the social stage on, a failure still opens
                                                                            // the main screen with the sections saved so far.
                                                                            stopProgress();

                                                                            startMain();
                                                                            e.printStackTrace();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onError(String e) {
                                                                        stopProgress();

                                                                        startMain();
                                                                    }
                                                                });
                                                            }
                                                        } catch (Exception e) {
                                                            stopProgress();

                                                            startMain();
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(String e) {
                                                        stopProgress();

                                                        startMain();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                stopProgress();

                                                startMain();
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(String e) {
                                            stopProgress();

                                            startMain();
                                        }
                                    });

                                } catch (Exception e) {
                                    // A failure in the basic stage only stops the progress
                                    // indicator, so the user stays on the sign-in screen.
                                    e.printStackTrace();
                                    stopProgress();
                                }
                            }

                            @Override
                            public void onError(String e) {
                                stopProgress();
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        // The profile request failed, so the progress indicator is cleared and the
                        // screen stays as it is.
                        stopProgress();
                    }
                });
            }
            @Override
            public void Error(JsonModelStateData[] error) {
                // Shows only the first invalid entry, in red. If every entry is valid, no message
                // is shown.
                stopProgress();
                // show the first validation error
                for (int i = 0;i<error.length; i++) {
                    if (!error[i].isValid) {
                        showNotification(error[i].errorMessage, Color.RED);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Sets the shared start flags, clears the stored FbToken, marks WhatsApp data for update and
     * opens the contact list with an is_start extra. The sign-in activity itself is left open
     * underneath.
     */
    private void startMain() {
        ContactListActivity2.isStart = true;

        LoginActivity.FbToken = "";
        Preferences.getInstance(getApplicationContext()).setUpdateWhatsApp(true);

        stopProgress();
        Intent mainActivity = new Intent(SignInActivity.this, ContactListActivity2.class);
        mainActivity.putExtra("is_start", true);

        startActivity(mainActivity);
    }

    /**
     * Asynchronously fetches one profile section, given its type and contract address, and reduces
     * every outcome to one listener call. It expects JSON shaped like {"data":{"Data":"<base64>"}}
     * and passes on the base64-decoded UTF-8 text, which is still encrypted. The callbacks arrive
     * through Retrofit's enqueue.
     */
    private void loadPrivateData(String type, String contractAddress, final SetMainIdActivity.OnCompleteListener onCompleteListener) {
        MainAPI webAPI = Preferences.getClient().create(MainAPI.class);
        // Sends the stored cookies and token with the fixed app id, so it needs the login token
        // saved in callIn.
        Call<ResponseBody> privateDataCall = webAPI.loadPrivateData(preferences.getCookies(), preferences.getStoken(), "YOUR_APP_ID", type, contractAddress);
        privateDataCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String jsonData = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonData);
                        String data = jsonObject.getJSONObject("data").getString("Data");

                        // Any failure here, whether a missing key, bad JSON or invalid base64, is
                        // turned into onError(null). Because onComplete runs inside this try, an
                        // exception that escapes the listener also leads to onError.
                        String private_data = new String(android.util.Base64.decode(data, android.util.Base64.NO_WRAP), "UTF-8");
                        onCompleteListener.onComplete(private_data);

                    } catch (Exception ignored) {
                        onCompleteListener.onError(null);
                    }
                } else {
                    // An empty body, such as from an error status, is reported the same way as a
                    // parse failure.
                    onCompleteListener.onError(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures also report a null message, so listeners cannot tell the
                // failure types apart.
                onCompleteListener.onError(null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with the same transition used for the sign-up link instead of the
        // default back behaviour.
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
    }

    /**
     * Sends the sign-in when the keyboard's DONE key is pressed on the password field.
     */
    private class DoneOnEditorActionListenerIn implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager inputManager = (InputMethodManager) SignInActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);

                // Besides hiding the keyboard now, this keeps it hidden while the request runs.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                callIn();
                handled = true;
            }
            // Returns false for other actions, such as NEXT, so the framework's default handling,
            // like moving focus, still happens.
            return handled;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from stopping playback is ignored so pausing always completes.
        try {
            mVideoView.stopPlayback();
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Metrics are refreshed on every resume because showAnimation reads the screen density
        // from this field.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The video is set up and started on every resume, because onPause stops playback.
        showVideo();

        if (isShowAnim)
            return;

        isShowAnim = true;
        // Inputs stay disabled during the intro, and the type 7 animation step enables them again.
        editTextMainId.setEnabled(false);
        editTextPassword.setEnabled(false);

        final ImageView imageView1 = (ImageView)findViewById(R.id.imageView1);
        final ImageView imageView2 = (ImageView)findViewById(R.id.imageView2);
        final ImageView imageView3 = (ImageView)findViewById(R.id.imageView3);
        final ImageView imageViewLogo = (ImageView)findViewById(R.id.imageViewLogo);

        // The bars and logo start hidden. Each step makes its view visible when it begins growing.
        imageView1.setVisibility(View.INVISIBLE);
        imageView2.setVisibility(View.INVISIBLE);
        imageView3.setVisibility(View.INVISIBLE);
        imageViewLogo.setVisibility(View.INVISIBLE);

        (new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(0);
                    // Each worker thread sleeps for a delay and then posts one step to the UI
                    // thread. The schedule is 0, 500 and 1000 ms for bars 1 to 3 (types 1 to 3),
                    // 1500 ms for the logo (type 4), and 2000 ms for the shrink steps (type 6 for
                    // the bars, type 7 for the logo).
                    h.post(new showAnimation(imageView1, 1));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        })).start();

        (new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                    h.post(new showAnimation(imageView2, 2));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        })).start();

        (new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(1000);
                    h.post(new showAnimation(imageView3, 3));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        })).start();
        (new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(1500);
                    h.post(new showAnimation(imageViewLogo, 4));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        })).start();


        (new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(2000);
                    h.post(new showAnimation(imageView1, 6));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        })).start();

        (new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(2000);
                    h.post(new showAnimation(imageView2, 6));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        })).start();

        (new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(2000);
                    h.post(new showAnimation(imageView3, 6));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        })).start();

        (new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(2000);
                    // The logo step also widens linearLayout2 and turns the inputs back on.
                    h.post(new showAnimation(imageViewLogo, 7));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        })).start();
    }

    /**
     * Plays the bundled background video from the app's raw resources, and turns on looping once
     * the player is prepared.
     */
    private void showVideo() {
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.back_video);
        if (video != null) {
            mVideoView = (VideoView)findViewById(R.id.video);
            mVideoView.setVideoURI(video);
            mVideoView.requestFocus();
            mVideoView.start();
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
        }
    }

    /**
     * One intro animation step for one view. The type picks the motion: below 4, a bar drops and
     * grows; 4, the logo widens; 5, a white fade-in; 6, a bar rises and thins; 7, the logo rises
     * and narrows. Types below 4 and type 6 need the view inside a LinearLayout, and types 4 and 7
     * need it inside a RelativeLayout, because the layout params are cast to those classes.
     */
    class showAnimation implements Runnable {
        ImageView imageView;
        int type;
        showAnimation(ImageView imageView, int type) {
            this.imageView = imageView;
            this.type = type;
        }

        public void run() {

            if (this.type < 4) {
                LinearLayout.LayoutParams params;
                params = (LinearLayout.LayoutParams) this.imageView.getLayoutParams();

                // All sizes are in dp scaled by density. For example, at density 2: y=260, dy=100
                // and dw=20, so halfway through the top margin is 310 and the height is 10.
                final float dy = metrics.density * 50;
                final float y = metrics.density * 130;

                final float dw = metrics.density * 10;

                // Over 500 ms the bar goes from height 0 at 130dp down to height 10dp at 180dp,
                // which is exactly where the type 6 step starts.
                params.height = 0;
                params.topMargin = (int) y;

                this.imageView.setLayoutParams(params);
                this.imageView.setVisibility(View.VISIBLE);

                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {


                        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) showAnimation.this.imageView.getLayoutParams();

                        params2.topMargin = (int) (y + (dy * (interpolatedTime)));
                        params2.height = (int) (dw * (interpolatedTime));

                        showAnimation.this.imageView.setLayoutParams(params2);

                    }
                };
                a.setDuration(500);
                this.imageView.startAnimation(a);
            } else if (this.type == 4) {
                RelativeLayout.LayoutParams params;
                params = (RelativeLayout.LayoutParams) this.imageView.getLayoutParams();

                // Over 500 ms the logo width grows from 10dp to 110dp.
                final float dw = metrics.density * 100;
                final float w = metrics.density * 10;

                params.width = (int) w;

                this.imageView.setLayoutParams(params);
                this.imageView.setVisibility(View.VISIBLE);

                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) showAnimation.this.imageView.getLayoutParams();

                        params2.width = (int) (w + (dw * (interpolatedTime)));

                        showAnimation.this.imageView.setLayoutParams(params2);

                    }
                };
                a.setDuration(500);
                this.imageView.startAnimation(a);
            }else if (this.type == 5) {

                // Fades the view's background from fully transparent to opaque white over 1000 ms
                // by scaling only the alpha.
                int defaultColor = Color.WHITE;  // to interpolate FROM
                final int red = Color.red(defaultColor);
                final int green = Color.green(defaultColor);
                final int blue = Color.blue(defaultColor);

                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        int alpha = Math.round(interpolatedTime * Color.alpha(Color.WHITE));
                        int new_color = Color.argb( alpha, red, green, blue );  // modify the alpha value

                        showAnimation.this.imageView.setBackgroundColor(new_color);
                    }
                };
                a.setDuration(1000);
                this.imageView.startAnimation(a);
            } else if (this.type == 6) {
                LinearLayout.LayoutParams params;
                params = (LinearLayout.LayoutParams)this.imageView.getLayoutParams();

                final float dy = metrics.density * 100;
                final float y = metrics.density * 180;

                final float dw = metrics.density * 5;

                // Starts at height 10dp and a 180dp top margin. Over 1500 ms the bar rises to 80dp
                // and thins to 5dp.
                params.height = (int)( 2 * dw );
                params.topMargin = (int)y;

                this.imageView.setLayoutParams(params);

                Animation a = new Animation()
                {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {


                        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)showAnimation.this.imageView.getLayoutParams();

                        params2.topMargin = (int)(y - (dy*(interpolatedTime)));
                        params2.height = (int)(dw * (2 - interpolatedTime));

                        showAnimation.this.imageView.setLayoutParams(params2);

                    }
                };
                a.setDuration(1500);
                this.imageView.startAnimation(a);
            } else if (this.type == 7) {

                // Over 1500 ms the logo's top margin moves from 195dp to 85dp and its width
                // shrinks from 100dp to 50dp, since dw times (2 - t) runs from 2·dw to dw.
                final float dy = metrics.density * 110;
                final float y = metrics.density * 195;

                final float dw = metrics.density * 50;

                final LinearLayout layout = ((LinearLayout)SignInActivity.this.findViewById(R.id.linearLayout2));

                Animation a = new Animation()
                {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)showAnimation.this.imageView.getLayoutParams();

                        params2.topMargin = (int)(y - (dy*(interpolatedTime)));
                        params2.width = (int)(dw * (2 - interpolatedTime));

                        showAnimation.this.imageView.setLayoutParams(params2);


                        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams)layout.getLayoutParams();

                        // linearLayout2's width runs from 100dp at t=0 (110dp - 10dp) to 45dp at
                        // t=1 (110dp - 55dp - 10dp).
                        params3.width = (int)(dy - (dy*(interpolatedTime))/2 - 10 * metrics.density) ;

                        layout.setLayoutParams(params3);


                    }
                };
                a.setDuration(1500);



                this.imageView.startAnimation(a);

                // The inputs are enabled as soon as this final step starts, not when its animation
                // ends.
                editTextMainId.setEnabled(true);
                editTextPassword.setEnabled(true);
            }


        }
    }
}
