/*
 * Lets the user enter the six-character verification code sent to their phone, then moves them on
 * once the code is accepted. On creation it asks the server to send a verification message to the
 * phone number held in LoginActivity's static fields. It then watches the code field so that Done
 * appears only when exactly six characters are present. Done sends the code for checking. If the
 * code is accepted, the screen either updates the stored profile phones and returns RESULT_OK, or
 * opens SearchCityActivity and closes when that screen returns. A looping background video starts
 * in onResume and stops in onPause.
 */
package co.ixdatix.android;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import co.ixdatix.android.network.CorrectVerificationCodeQuery.CorrectVerificationCodeQueryRequest;
import co.ixdatix.android.network.CorrectVerificationCodeQuery.CorrectVerificationCodeQueryResponse;
import co.ixdatix.android.network.CorrectVerificationCodeQuery.CorrectVerificationCodeQueryTask;
import co.ixdatix.android.network.CorrectVerificationCodeQuery.ICorrectVerificationCodeQueryListener;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.SendVerificationMessageCommand.ISendVerificationMessageCommandListener;
import co.ixdatix.android.network.SendVerificationMessageCommand.SendVerificationMessageCommandRequest;
import co.ixdatix.android.network.SendVerificationMessageCommand.SendVerificationMessageCommandResponse;
import co.ixdatix.android.network.SendVerificationMessageCommand.SendVerificationMessageCommandTask;

public class SetPhoneCodeActivity  extends BaseActivity{
    EditText editTextCode;
    Button buttonDone;
    View buttonBack;
    /**
     * Read from the IS_EDIT extra and left false when there are no extras; it chooses between
     * updating the profile in place and opening the city search, and picks the request code.
     */
    private boolean isEdit;
    /**
     * Assigned only in showVideo, so it stays null until the first onResume.
     */
    private VideoView mVideoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_verification_code);
        // Sent before any views are bound; its callbacks only touch the progress indicator and
        // notifications.
        sendPhonenumberToCheck();
        editTextCode = (EditText)findViewById(R.id.editTextPhone);
        editTextCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code is limited to 6 characters; Done is shown only when it is complete
                if(s.length() > 6){
                    // Pasting "1234567" truncates the text to "123456", and setSelection(6) puts
                    // the cursor at the end. Because setText fires this callback again with six
                    // characters, the second pass shows Done.
                    editTextCode.setText(s.toString().substring(0,6));
                    editTextCode.setSelection(6);
                } else if(s.length() == 6){
                    buttonDone.setVisibility(View.VISIBLE);
                } else{
                    buttonDone.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        buttonDone = (Button)findViewById(R.id.buttonDone);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callDone();
            }
        });
        buttonBack = findViewById(R.id.back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });
        // Hidden at start and kept hidden until the field holds exactly six characters.
        buttonDone.setVisibility(View.INVISIBLE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isEdit = extras.getBoolean("IS_EDIT", false);
        }

        // Shift the input area up while the soft keyboard is visible
        final RelativeLayout layout_input = (RelativeLayout)findViewById(R.id.layout_input);
        layout_input.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
           public void onGlobalLayout() {
                Rect r = new Rect();
                layout_input.getWindowVisibleDisplayFrame(r);
                // Height hidden by the keyboard is the root height minus the visible frame height.
                // For example, with a 1920 px root and a 1100 px visible frame the difference is
                // 820; that exceeds 150, so topMargin becomes -410, lifting the layout by half the
                // hidden height. At 150 or less the margin returns to 0.
                int heightDiff = layout_input.getRootView().getHeight() - (r.bottom - r.top);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout_input.getLayoutParams();
                if (heightDiff > 150)
                    params.topMargin = -heightDiff / 2;
                else
                    params.topMargin = 0;
               layout_input.setLayoutParams(params);

            }
        });

    }

    private void sendPhonenumberToCheck() {
        startProgress("Loading", false);
        SendVerificationMessageCommandRequest request = new SendVerificationMessageCommandRequest();
        // These static fields must be filled by LoginActivity before this screen opens.
        request.PhoneNumber = LoginActivity.phone;
        request.OriginalPhone = LoginActivity.OriginalPhone;
        new SendVerificationMessageCommandTask(this, request).On(new ISendVerificationMessageCommandListener() {
            @Override
            public void Success(SendVerificationMessageCommandResponse response) {
                stopProgress();
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                stopProgress();
                // Only the first invalid entry is shown before returning; if no entry is invalid,
                // nothing is shown.
                for (int i = 0; i < errors.length; i++) {
                    if(!errors[i].isValid){
                        showNotification(errors[i].errorMessage, Color.RED);
                        return;
                    }
                }
            }
        });

    }

    private void callDone() {
        startProgress("Loading", false);
        CorrectVerificationCodeQueryRequest request = new CorrectVerificationCodeQueryRequest();
        // The code is sent as typed, and Done is visible only at six characters.
        request.Code = editTextCode.getText().toString();
        new CorrectVerificationCodeQueryTask(this, request).On(new ICorrectVerificationCodeQueryListener() {
            @Override
            public void Success(CorrectVerificationCodeQueryResponse response) {
                stopProgress();
                if (response.Value) {
                    // Taken when editing and the chosen country code matches the profile's
                    // country, ignoring case. The first phone entry of both the social and basic
                    // profile is overwritten, so each list needs at least one entry for get(0).
                    // Any other accepted case opens the city search instead.
                    if (isEdit && SetPhoneActivity.selectedCountry.Code.equalsIgnoreCase(preferences.getMyProfile().country)) {
                        preferences.getMyProfile().socialProfile().phones.get(0).phone = LoginActivity.phone;
                        preferences.getMyProfile().basicProfile().phones.get(0).phone = LoginActivity.phone;
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
                    } else {
                        Intent intent = new Intent(SetPhoneCodeActivity.this, SearchCityActivity.class);
                        if (isEdit) {
                            intent.putExtra("IS_EDIT", true);
                            // The two request codes, 100 for editing and 200 otherwise, are told
                            // apart in onActivityResult.
                            startActivityForResult(intent, 100);
                        } else {
                            startActivityForResult(intent, 200);
                        }
                        overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
                    }
                } else {
                    showNotification("Code entered is invalid. Try again.", Color.RED);
                }
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                stopProgress();
                for (int i = 0; i < errors.length; i++) {
                    if(!errors[i].isValid){
                        // Any invalid entry produces the same generic message rather than the
                        // server's text.
                        showNotification("Code entered is invalid. Try again.", Color.RED);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Behaves the same as the back view's click handler, with the same exit animation.
        finish();
        overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For an edit, only an OK result is passed on to the caller; any other result leaves this
        // screen open.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

        // After the non-edit flow, this screen closes whatever result comes back.
        if (requestCode == 200) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Playback restarts on every resume because onPause stops it.
        showVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Any exception is swallowed, including the case where mVideoView is still null.
            mVideoView.stopPlayback();
        } catch (Exception e) {
        }
    }

    private void showVideo() {
        // Points at the raw video resource inside this app's package, addressed by its resource
        // id.
        Uri myUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.mainvideo);
        if (myUri != null) {
            mVideoView = (VideoView) this.findViewById(R.id.video);
            mVideoView.setVideoURI(myUri);
            mVideoView.requestFocus();
            mVideoView.start();

            // Each time the player is prepared, looping is turned on so the video repeats.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
        }
    }

}
