/*
 * Lets a user request a password-recovery message by email, with a looping video playing behind
 * the form. A text watcher shows the OK button while the typed text passes
 * SignUpActivity.isEmailValid and hides it otherwise. Tapping the button sends the address through
 * RecoveryPasswordCommandTask. On success a dialog built in code appears, and its OK button closes
 * the screen; on failure the first invalid model-state message is shown as a red notification.
 * Playback starts in onResume and stops in onPause, and a global-layout listener lifts the input
 * block while the soft keyboard is open.
 */
package co.ixdatix.android;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.view.ViewCompat;

import co.ixdatix.android.UI.MyTextView12;
import co.ixdatix.android.UI.MyTextView14;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.RecoveryPasswordCommand.IRecoveryPasswordCommandListener;
import co.ixdatix.android.network.RecoveryPasswordCommand.RecoveryPasswordCommandRequest;
import co.ixdatix.android.network.RecoveryPasswordCommand.RecoveryPasswordCommandResponse;
import co.ixdatix.android.network.RecoveryPasswordCommand.RecoveryPasswordCommandTask;

public class ForgotActivity extends BaseActivity {

    private EditText editTextEmail;
    private Button buttonOk;
    /**
     * Looked up and started again in showVideo on every resume, and stopped in onPause.
     */
    private VideoView mVideoView;
    private TextView textViewSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot1);

        // The back arrow and onBackPressed both finish with the same fade-and-slide-right
        // transition, so the two exits look alike.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });

        editTextEmail = (EditText) findViewById(R.id.editTextMainId);
        // The watcher drives the OK button's visibility on every edit and is removed again in
        // onDestroy.
        editTextEmail.addTextChangedListener(filterTextWatcher);

        buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second guard on top of the watcher: text of four characters or fewer is never
                // sent, so a 4-character entry such as "a@bc" does nothing when tapped.
                if (editTextEmail.getText() != null && editTextEmail.getText().length() > 4) {
                    send();
                }
            }
        });


        final View activityRootView = findViewById(R.id.rootLayout);
        final LinearLayout layout_input = (LinearLayout) findViewById(R.id.layout_input);
        // Lift the input block when the soft keyboard takes up the screen
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        // Root height minus the visible frame height is the space covered by the
                        // keyboard and system bars; for example, a 1920-pixel root with a visible
                        // frame from 60 to 1260 gives 1920 - 1200 = 720.
                        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);

                        RelativeLayout.LayoutParams inputParams = (RelativeLayout.LayoutParams) layout_input.getLayoutParams();
                        // Differences up to 150 pixels are treated as system bars only. The 720 in
                        // the example above is larger, so the block is raised by 720 / 2 = 360.
                        if (heightDiff > 150) {
                            inputParams.bottomMargin = heightDiff / 2;
                        } else {
                            inputParams.bottomMargin = 0;
                        }
                        // The params object is changed in place, so setting it again is what makes
                        // the layout apply the new margin.
                        layout_input.setLayoutParams(inputParams);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        editTextEmail.removeTextChangedListener(filterTextWatcher);
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text hides the button outright. Otherwise visibility follows the validity
            // check on the whole current text, so each keystroke re-evaluates it from scratch.
            if (s.toString().length() > 0) {
                boolean emailValid = SignUpActivity.isEmailValid(s.toString());
                if (emailValid) {
                    buttonOk.setVisibility(View.VISIBLE);
                } else {
                    buttonOk.setVisibility(View.INVISIBLE);
                }

            } else {
                buttonOk.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Sends the address exactly as typed, without trimming. The task reports back through the
     * listener: Success opens the confirmation dialog and Error reports a server validation
     * message.
     */
    private void send() {
        RecoveryPasswordCommandRequest data = new RecoveryPasswordCommandRequest();
        data.Email = editTextEmail.getText().toString();
        new RecoveryPasswordCommandTask(ForgotActivity.this, data).On(new IRecoveryPasswordCommandListener() {
            @Override
            public void Success(RecoveryPasswordCommandResponse resp) {
                showDialog();
            }

            @Override
            public void Error(final JsonModelStateData[] modelState) {
                // Only the first entry marked invalid is shown, then the loop stops; an empty
                // array, or one whose entries are all valid, shows nothing.
                for (int i = 0; i < modelState.length; i++) {
                    if (!modelState[i].isValid) {
                        showNotification(modelState[i].errorMessage, Color.RED);
                        break;
                    }
                }
            }
        });
    }


    /**
     * Builds the confirmation dialog by hand: a vertical container with a rounded background,
     * holding a black title, a grey message and an orange OK text view, all taken from string
     * resources.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ForgotActivity.this);
        LinearLayout linear = new LinearLayout(ForgotActivity.this);
        final LinearLayout.LayoutParams parms;
        parms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        parms.gravity = Gravity.CENTER;

        parms.setMargins(0, 0, 0, 0);
        linear.setLayoutParams(parms);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setBackground(getResources().getDrawable(R.drawable.round));

        MyTextView14 textViewOne = new MyTextView14(ForgotActivity.this, null);
        textViewOne.setText(getString(R.string.forgot_password_dialog_title1));
        textViewOne.setPadding(10, 10, 10, 10);
        textViewOne.setGravity(Gravity.CENTER);
        textViewOne.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(0, 20, 0, 10);
        textViewOne.setLayoutParams(layoutParams1);


        MyTextView12 textViewSecond = new MyTextView12(ForgotActivity.this, null);
        textViewSecond.setText(getString(R.string.forgot_password_dialog_title2));
        textViewSecond.setPadding(10, 10, 10, 10);
        textViewSecond.setGravity(Gravity.CENTER);
        textViewSecond.setTextColor(Color.GRAY);

        linear.addView(textViewOne);
        linear.addView(textViewSecond);

        MyTextView12 textViewOk = new MyTextView12(ForgotActivity.this, null);
        textViewOk.setText(getString(R.string.forgot_password_dialog_ok));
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
                // OK closes the whole screen, not just the dialog, so the user returns to the
                // previous screen.
                ForgotActivity.this.finish();
                ForgotActivity.this.overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });
        textViewOk.setId(ViewCompat.generateViewId());
        linear.addView(textViewOk);


        builder.setView(linear);
        AlertDialog alert = builder.create();
        // The window background is fully transparent, so only the rounded container drawable shows
        // around the content.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        alert.show();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarted on each resume because onPause stops playback.
        showVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from stopping playback is ignored, so pausing goes on regardless.
        try {
            mVideoView.stopPlayback();
        } catch (Exception e) {
        }
    }

    private void showVideo() {
        // An android.resource URI pointing at the raw video packaged with the app, built from the
        // package name and the resource id.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.mainvideo);

        if (uri != null) {
            mVideoView = (VideoView) findViewById(R.id.video);
            mVideoView.setVideoURI(uri);
            mVideoView.requestFocus();
            mVideoView.start();
            // Looping is turned on once the player is prepared, so the video repeats after each
            // end.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
        }
    }
}
