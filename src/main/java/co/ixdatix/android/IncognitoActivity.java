/*
 * Shows and changes one incognito setting. On creation it reads the stored flag from Preferences
 * to choose the toggle image. Each tap on the layout flips both the stored flag and the image
 * straight away, then sends the new value to the server through sentIncognito. On success the
 * task's listener records an analytics event. On error it puts back the previous image and stored
 * flag and shows the first invalid error message in red. One back control returns to
 * ContactListActivity2; the other and the system back button just finish this screen, all with the
 * same exit animation.
 */
package co.ixdatix.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.ixdatix.android.network.AddOrEditSettingCommand.AddOrEditSettingCommandRequest;
import co.ixdatix.android.network.AddOrEditSettingCommand.AddOrEditSettingCommandResponse;
import co.ixdatix.android.network.AddOrEditSettingCommand.AddOrEditSettingCommandTask;
import co.ixdatix.android.network.AddOrEditSettingCommand.IAddOrEditSettingCommandListener;
import co.ixdatix.android.network.AddOrEditSettingCommand.Setting_SettingType;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.utils.Preferences;

public class IncognitoActivity extends BaseActivity {

    private ImageView imageViewBack;
    private ImageView imageViewBack1;
    private RelativeLayout layoutIsIncognito;
    private ImageView imageViewIncognito;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incognito);
        imageViewIncognito = (ImageView) findViewById(R.id.imageViewIncognito);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ContactListActivity2.class);
                // CLEAR_TOP closes the activities above an existing ContactListActivity2 in the
                // task, including this one, instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });
        imageViewBack1 = (ImageView)findViewById(R.id.imageViewBack1);
        imageViewBack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });

        layoutIsIncognito = (RelativeLayout) findViewById(R.id.layoutIncognito);
        // The image follows the stored value, so the screen matches the saved setting each time it
        // is created.
        if (Preferences.getInstance(getApplicationContext()).getIncognitoValue()) {
            imageViewIncognito.setImageResource(R.mipmap.toggle_on);
        } else {
            imageViewIncognito.setImageResource(R.mipmap.toggle_off);
        }

        layoutIsIncognito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Local state is changed before the server answers; the Error callback in
                // sentIncognito undoes this change if the request fails.
                if (Preferences.getInstance(getApplicationContext()).getIncognitoValue()) {
                    imageViewIncognito.setImageResource(R.mipmap.toggle_off);
                    Preferences.getInstance(getApplicationContext()).setIncognitoValue(false);
                } else {
                    imageViewIncognito.setImageResource(R.mipmap.toggle_on);
                    Preferences.getInstance(getApplicationContext()).setIncognitoValue(true);
                }
                // Reads the value back from Preferences, so the value sent is the one just
                // written, e.g. true right after switching on.
                sentIncognito(Preferences.getInstance(getApplicationContext()).getIncognitoValue());
            }
        });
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
     * value is the new setting. It is final so both callbacks can use it, Success for the tracking
     * label and Error to restore the opposite state.
     */
    private void sentIncognito(final boolean value) {
        AddOrEditSettingCommandRequest addOrEditSettingCommandRequest = new AddOrEditSettingCommandRequest();
        addOrEditSettingCommandRequest.Type = Setting_SettingType.GoIncognito;
        addOrEditSettingCommandRequest.Value = value;

        AddOrEditSettingCommandTask addOrEditSettingCommand = new AddOrEditSettingCommandTask(this, addOrEditSettingCommandRequest);
        addOrEditSettingCommand.On(new IAddOrEditSettingCommandListener() {
            @Override
            public void Success(AddOrEditSettingCommandResponse result) {
                Preferences.trackEvent(IncognitoActivity.this, "Profile", "Incognito Mode", value?"true":"false", 0, false);
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                // Rollback: if the failed request tried to turn incognito on (value true), the
                // image goes back to off and the stored flag back to false.
                imageViewIncognito.setImageResource(value ? R.mipmap.toggle_off : R.mipmap.toggle_on);
                Preferences.getInstance(getApplicationContext()).setIncognitoValue(!value);
                // Only the first entry whose isValid is false is shown. If every entry is valid,
                // no message appears, but the rollback above has still happened.
                for (int i = 0; i < errors.length; i++) {
                    if(!errors[i].isValid) {
                        showNotification(errors[i].errorMessage, Color.RED);
                        break;
                    }
                }
            }
        });
    }
}
