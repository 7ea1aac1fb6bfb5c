/*
 * Shows the user's identity and key material, and lets each value be copied or shared. On creation
 * it reads a stored JSON for a private key and requests the blockchain balance. It also parses the
 * keystore JSON of the basic profile, and of the social and business profiles when present, into
 * Wallet objects whose addresses and secrets fill the screen. Tapping a title copies its value to
 * the clipboard and opens a confirmation dialog kept in the alert field. On each resume,
 * generateDID shows the saved contract address or offers a button that deploys one on a worker
 * thread and stores it.
 */
package co.ixdatix.android;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import co.ixdatix.android.UI.MyTextView12;
import co.ixdatix.android.UI.MyTextView14;
import co.ixdatix.android.dbmodel.Wallet;
import co.ixdatix.android.network.GetBlockchainBalanceQuery.GetBlockchainBalanceQueryTask;
import co.ixdatix.android.network.GetBlockchainBalanceQuery.GetBlockchainBalanceRequest;
import co.ixdatix.android.network.GetBlockchainBalanceQuery.GetBlockchainBalanceResponse;
import co.ixdatix.android.network.GetBlockchainBalanceQuery.IGetBlockchainBalanceQueryListener;
import co.ixdatix.android.network.GetMainProfileQuery.BasicProfile;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.utils.CryptoManager;
import co.ixdatix.android.utils.Preferences;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalActivity extends BaseActivity {

    /**
     * imageViewBack returns to ContactListActivity2 with CLEAR_TOP, which finishes the activities
     * above an existing instance of it in the task; imageViewBack1 only finishes this screen.
     */
    private ImageView imageViewBack, imageViewBack1;
    /**
     * Holds the dialog most recently built by showDialog. Its OK button dismisses through this
     * field, so each new dialog replaces the reference.
     */
    private AlertDialog alert;
    private String privateKey, publicKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_global);

        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ContactListActivity2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });

        imageViewBack1 = (ImageView) findViewById(R.id.imageViewBack1);
        imageViewBack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });

        // Both keys stay null when nothing is stored or the JSON fails to parse; optString gives
        // "" for a missing key.
        String result = Preferences.getInstance(getApplicationContext()).getGlobal();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                privateKey = jsonObject.optString("PrivateKey");
                publicKey = jsonObject.optString("PublicAddress");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        findViewById(R.id.textView1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(privateKey);

                showDialog("Main DID Copied", "Your Main DID has been copied to your clipboard.");
            }
        });




        Spannable wordtoSpan = new SpannableString("This. Is. You.");
        // The span runs from index 9 to 14, end exclusive, which covers the space and "You." at
        // the end of the 14-character text. Changing the text means changing these indices too.
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#F68C1F")), 9, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.textViewMainId)).setText(wordtoSpan, TextView.BufferType.SPANNABLE);

        // The request is asynchronous; its callback later fills textViewBalance and textViewId.
        GetBlockchainBalance();

        Gson gson = new Gson();
        final ContactModel myProfile = preferences.getMyProfile();

        // The social values are filled and the copy listeners attached only when the profile
        // exists and its keystore text is non-empty; otherwise the views keep their layout
        // content.
        if (myProfile.socialProfile() != null && myProfile.socialProfile().getKeystoreFromBase64() != null && myProfile.socialProfile().getKeystoreFromBase64().length() > 0) {
            // Gson maps the keystore JSON to a Wallet, and the two listeners below capture this
            // instance.
            final Wallet walletSocial = gson.fromJson(myProfile.socialProfile().getKeystoreFromBase64(), Wallet.class);

            ((TextView) findViewById(R.id.tv_public_social_value)).setText(walletSocial.getAddress());
            ((TextView) findViewById(R.id.tv_private_social_value)).setText(walletSocial.getSecret());

            findViewById(R.id.tv_public_social_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(walletSocial.getAddress());
                    showDialog("Social Public Key Copied", "Your Social Public Key has been copied to your clipboard.");
                }
            });
            findViewById(R.id.tv_private_social_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(walletSocial.getSecret());
                    showDialog("Social Private Key Copied", "Your Social Private Key has been copied to your clipboard.");
                }
            });
        }

        // Same rule as the social section, applied to the business profile.
        if (myProfile.businessProfile() != null && myProfile.businessProfile().getKeystoreFromBase64() != null && myProfile.businessProfile().getKeystoreFromBase64().length() > 0) {
            final Wallet walletBusiness = gson.fromJson(myProfile.businessProfile().getKeystoreFromBase64(), Wallet.class);

            ((TextView) findViewById(R.id.tv_public_business_value)).setText(walletBusiness.getAddress());
            ((TextView) findViewById(R.id.tv_private_business_value)).setText(walletBusiness.getSecret());

            findViewById(R.id.tv_public_business_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(walletBusiness.getAddress());
                    showDialog("Business Public Key Copied", "Your Business Public Key has been copied to your clipboard.");
                }
            });
            findViewById(R.id.tv_private_business_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(walletBusiness.getSecret());
                    showDialog("Business Private Key Copied", "Your Business Private Key has been copied to your clipboard.");
                }
            });
        }

        // Unlike the other two profiles, the basic profile is parsed with no check, so its
        // keystore text must hold Wallet JSON.
        final Wallet walletBasic = gson.fromJson(myProfile.basicProfile().getKeystoreFromBase64(), Wallet.class);
        ((TextView) findViewById(R.id.tv_public_basic_value)).setText(walletBasic.getAddress());
        ((TextView) findViewById(R.id.tv_private_basic_value)).setText(walletBasic.getSecret());

        // A view keeps only one click listener, so this is what textView1 runs. It copies the
        // basic profile's contract address and does nothing while that address is still null
        // before deployment.
        findViewById(R.id.textView1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myProfile.basicProfile().publicContractAddress != null) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(myProfile.basicProfile().publicContractAddress);
                    showDialog("Main DID Key Copied", "Your Main DID Key has been copied to your clipboard.");
                }
            }
        });

        findViewById(R.id.tv_public_basic_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(walletBasic.getAddress());
                showDialog("Basic Public Key Copied", "Your Basic Public Key has been copied to your clipboard.");
            }
        });

        findViewById(R.id.tv_private_basic_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(walletBasic.getSecret());
                showDialog("Basic Private Key Copied", "Your Basic Private Key has been copied to your clipboard.");
            }
        });

        findViewById(R.id.tv_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The PGP private key text is encoded as UTF-8, then as Base64 with NO_WRAP so the
                // result is one line with no breaks. It is offered through the system chooser to
                // any app that accepts plain text.
                byte[] itemBytes = preferences.getPGPprivate().getBytes(StandardCharsets.UTF_8);
                String encodedItem = Base64.encodeToString(itemBytes, Base64.NO_WRAP);
                sendIntent.putExtra(Intent.EXTRA_TEXT, encodedItem);
                startActivity(Intent.createChooser(sendIntent, "Please store this key safely."));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the deploy button or the saved address reflects the profile
        // currently stored in preferences.
        generateDID();
    }

    /**
     * Uses the same hand-built layout as a confirmation dialog, with a title and message supplied
     * by the caller; OK dismisses only the dialog and leaves the screen open.
     */
    private void showDialog(String firstText, String secondText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GlobalActivity.this);
        LinearLayout linear = new LinearLayout(GlobalActivity.this);
        final LinearLayout.LayoutParams parms;
        parms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        parms.gravity = Gravity.CENTER;
        parms.setMargins(0, 0, 0, 0);
        linear.setLayoutParams(parms);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setBackground(getResources().getDrawable(R.drawable.round));

        MyTextView14 textViewOne = new MyTextView14(GlobalActivity.this, null);
        textViewOne.setText(firstText);
        textViewOne.setPadding(10, 10, 10, 10);
        textViewOne.setGravity(Gravity.CENTER);
        textViewOne.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(0, 20, 0, 10);
        textViewOne.setLayoutParams(layoutParams1);


        MyTextView12 textViewSecond = new MyTextView12(GlobalActivity.this, null);
        textViewSecond.setText(secondText);
        textViewSecond.setPadding(10, 10, 10, 10);
        textViewSecond.setGravity(Gravity.CENTER);
        textViewSecond.setTextColor(Color.GRAY);

        linear.addView(textViewOne);
        linear.addView(textViewSecond);

        MyTextView12 textViewOk = new MyTextView12(GlobalActivity.this, null);
        textViewOk.setText("Ok");
        textViewOk.setPadding(20, 25, 20, 25);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 10, 20, 10);
        textViewOk.setLayoutParams(layoutParams);
        textViewOk.setGravity(Gravity.CENTER);
        textViewOk.setTextColor(Color.WHITE);
        textViewOk.setBackgroundColor(Color.parseColor("#ffF68C1F"));
        textViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses through the field, which points at the dialog created by the latest
                // call.
                alert.dismiss();
            }
        });
        textViewOk.setId(ViewCompat.generateViewId());
        linear.addView(textViewOk);


        builder.setView(linear);
        alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
    }

    /**
     * Sends an empty request object. On success the response data is parsed again as JSON: a
     * Balance of "12.5" is shown as it is, while "0" or a negative value shows "-".
     */
    private void GetBlockchainBalance() {
        GetBlockchainBalanceRequest data = new GetBlockchainBalanceRequest();

        new GetBlockchainBalanceQueryTask(GlobalActivity.this, data).On(new IGetBlockchainBalanceQueryListener() {
            @Override
            public void Success(GetBlockchainBalanceResponse response) {
                if (response.data != null) {
                    try {
                        // optString gives the text "null" for a JSON null ContractAddress, and the
                        // replace strips it so the view shows empty. It removes that substring
                        // anywhere in the value.
                        JSONObject jsonObject = new JSONObject(response.data.toString());

                        String blockchainBalance = jsonObject.optString("Balance");
                        // A missing or non-numeric Balance makes parseDouble throw. The exception
                        // is caught before either view is written, so both keep their old text.
                        double dBlockchainBalance = Double.parseDouble(blockchainBalance);

                        TextView textViewBalance = (TextView) findViewById(R.id.textViewBalance);
                        if (dBlockchainBalance > 0) {
                            textViewBalance.setText(blockchainBalance);
                        } else {
                            textViewBalance.setText("-");
                        }

                        ((TextView) findViewById(R.id.textViewId)).setText(jsonObject.optString("ContractAddress").replace("null", ""));
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void Error(final JsonModelStateData[] modelState) {
                for (int i = 0; i < modelState.length; i++) {
                    if (!modelState[i].isValid) {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Reads the profile from preferences on each call. Without a contract address it shows the
     * deploy view and hides textViewId; with one it shows the address. The balance callback also
     * writes textViewId, so whichever of the two runs last sets its text.
     */
    private void generateDID() {
        final ContactModel myProfile = preferences.getMyProfile();
        final BasicProfile basicProfile = myProfile.basicProfile();

        final TextView tv_deploy_did = (TextView) findViewById(R.id.tv_deploy_did);
        final TextView textViewId = (TextView) findViewById(R.id.textViewId);

        if (basicProfile.publicContractAddress == null) {
            tv_deploy_did.setVisibility(View.VISIBLE);
            textViewId.setVisibility(View.INVISIBLE);

            tv_deploy_did.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The progress indicator is shown before the worker starts, and both paths
                    // below stop it on the UI thread.
                    startProgress("", false);

                    // Contract deployment runs off the UI thread
                    final Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The deployment wallet comes from "wallet_info_did" in the private
                            // "main_prefs" store. When that entry is absent the default "" takes
                            // the else branch, which only stops progress.
                            String wallet_info_did = GlobalActivity.this.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).getString("wallet_info_did", "");
                            if (wallet_info_did.length() > 0) {
                                Gson gson = new Gson();
                                final Wallet wallet = gson.fromJson(wallet_info_did, Wallet.class);

                                CryptoManager cryptoManager = new CryptoManager(getApplicationContext());

                                final Wallet walletBasic = gson.fromJson(myProfile.basicProfile().getKeystoreFromBase64(), Wallet.class);
                                // The social and business wallets are passed as null when those
                                // profiles are absent, while the basic wallet is always parsed.
                                final Wallet walletSocial = myProfile.socialProfile() == null ? null : gson.fromJson(myProfile.socialProfile().getKeystoreFromBase64(), Wallet.class);
                                final Wallet walletBusiness = myProfile.businessProfile() == null ? null : gson.fromJson(myProfile.businessProfile().getKeystoreFromBase64(), Wallet.class);

                                // Runs on this worker thread rather than the UI thread and returns
                                // the contract address that is stored below.
                                String contract_Did_Address = cryptoManager.createContractDIDDeployment(wallet, myProfile.getMainNameFull(), walletBasic, walletSocial, walletBusiness);

                                // Saving the updated profile to preferences makes later
                                // generateDID calls take the address branch instead of offering
                                // deployment again.
                                basicProfile.publicContractAddress = contract_Did_Address;
                                myProfile.updateBasicProfile(basicProfile);
                                preferences.setMyProfile(myProfile);

                                // View changes have to happen on the main thread, so the result is
                                // handed back through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        tv_deploy_did.setVisibility(View.INVISIBLE);
                                        textViewId.setVisibility(View.VISIBLE);
                                        textViewId.setText(basicProfile.publicContractAddress);

                                        stopProgress();
                                    }
                                });
                            } else {
                                // With no stored wallet, only the progress indicator is cleared,
                                // and the deploy view stays visible for another tap.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        stopProgress();
                                    }
                                });
                            }
                        }
                    });
                    thread.start();
                }
            });
        } else {
            tv_deploy_did.setVisibility(View.INVISIBLE);
            textViewId.setVisibility(View.VISIBLE);

            textViewId.setText(basicProfile.publicContractAddress);
        }
    }
}
