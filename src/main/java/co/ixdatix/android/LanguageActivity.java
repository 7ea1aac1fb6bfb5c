/*
 * A settings screen with language rows and three font size choices: 9, 12 and 15. Choosing a
 * different size saves it in Preferences, re-highlights the choices and restarts this screen
 * through refresh, which also sets LoginActivity.flagNewFontSize. Choosing the size that is
 * already set does nothing. colorizeFont shows the stored size in orange and the other two in
 * black; it runs once on creation and again after each change. One back control returns to
 * ContactListActivity2 with CLEAR_TOP; the other and the system back button finish this screen
 * with the same exit animation.
 */
package co.ixdatix.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.ixdatix.android.utils.Preferences;

public class LanguageActivity extends BaseActivity {

    private ImageView imageViewBack;
    private ImageView imageViewBack1;
    private TextView textViewEnglish;
    private TextView textViewSpanish;
    private TextView textViewFrench;
    private TextView textViewGerman;
    private TextView textViewPortuguese;
    private TextView font1;
    private TextView font2;
    private TextView font3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        imageViewBack = (ImageView)findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ContactListActivity2.class);
                // CLEAR_TOP reuses an existing ContactListActivity2 in the task and closes the
                // activities above it, this one included.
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

        textViewEnglish = (TextView)findViewById(R.id.textViewEnglish);
        textViewSpanish = (TextView)findViewById(R.id.textViewSpanish);
        textViewFrench = (TextView)findViewById(R.id.textViewFrench);
        textViewGerman = (TextView)findViewById(R.id.textViewGerman);
        textViewPortuguese = (TextView)findViewById(R.id.textViewPortuguese);

        textViewEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        textViewSpanish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        textViewFrench.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        textViewGerman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        textViewPortuguese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        font1 = (TextView)findViewById(R.id.font1);
        font2 = (TextView)findViewById(R.id.font2);
        font3 = (TextView)findViewById(R.id.font3);

        font1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard skips saving and restarting when 9 is already the stored size. The
                // same pattern is used for 12 and 15 below.
                if (Preferences.getInstance(getApplicationContext()).getFontSize() != 9) {
                    Preferences.getInstance(getApplicationContext()).setFontSize(9);
                    colorizeFont();
                    refresh();
                }
            }
        });

        font2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Preferences.getInstance(getApplicationContext()).getFontSize() != 12) {
                    Preferences.getInstance(getApplicationContext()).setFontSize(12);
                    colorizeFont();
                    refresh();
                }
            }
        });

        font3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Preferences.getInstance(getApplicationContext()).getFontSize() != 15) {
                    Preferences.getInstance(getApplicationContext()).setFontSize(15);
                    colorizeFont();
                    refresh();
                }
            }
        });

        colorizeFont();
    }

    /**
     * The stored size is compared exactly with 15, then 12. Any other value, including 9,
     * highlights font1, so a size not offered here still shows the smallest choice as active.
     */
    private void colorizeFont(){
        float fontSize = Preferences.getInstance(getApplicationContext()).getFontSize();
        if(fontSize == 15){
            font3.setTextColor(Color.parseColor("#ffF68C1F"));
            font1.setTextColor(Color.parseColor("#000000"));
            font2.setTextColor(Color.parseColor("#000000"));
        } else if(fontSize == 12){
            font2.setTextColor(Color.parseColor("#ffF68C1F"));
            font1.setTextColor(Color.parseColor("#000000"));
            font3.setTextColor(Color.parseColor("#000000"));
        }
        else{
            font1.setTextColor(Color.parseColor("#ffF68C1F"));
            font2.setTextColor(Color.parseColor("#000000"));
            font3.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Sets the static flag on LoginActivity, then finishes and starts this activity again with its
     * own intent. Each overridePendingTransition applies to the transition just requested: the
     * exit animation for finish, then the entry animation for the restart.
     */
    private void refresh(){
        LoginActivity.flagNewFontSize = true;
        finish();
        overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
        startActivity(getIntent());
        overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
    }

}
