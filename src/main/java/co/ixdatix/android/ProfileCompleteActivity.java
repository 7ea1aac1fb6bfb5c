/*
 * Shows how complete the user's profile is and links to the screens that fill in each part.
 * onCreate wires three task rows and three exit buttons and looks up the row text views that the
 * response listener later recolours. onResume calls setGradient, which styles a bar and registers
 * a listener on GetCompletenessPercentageQueryTask for the Business, Invite and Social flags. On
 * success the listener marks finished rows, builds a progress fraction, logs it, prints it as a
 * percentage and sizes two pairs of bar views by layout weight. On error it shows the first
 * invalid message.
 */
package co.ixdatix.android;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.ixdatix.android.network.GetCompletenessPercentageQuery.GetCompletenessPercentageQueryResponse;
import co.ixdatix.android.network.GetCompletenessPercentageQuery.GetCompletenessPercentageQueryTask;
import co.ixdatix.android.network.GetCompletenessPercentageQuery.IGetCompletenessPercentageQueryListener;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.utils.Preferences;

/**
 * Row and text fields are kept because the success listener restyles them after onCreate has
 * finished.
 */
public class ProfileCompleteActivity extends BaseActivity {
    private RelativeLayout layoutShowSocial;
    private RelativeLayout layoutShowBusiness;
    private RelativeLayout layoutShowInvite;

    private TextView textViewBusiness;
    private TextView textViewSocial;
    private TextView textViewInvite;

    private ImageView imageViewBack;
    private ImageView imageViewBack1;
    private ImageView imageViewClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complete);

        layoutShowSocial = (RelativeLayout) findViewById(R.id.layoutShowSocial);
        layoutShowSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extra is put on the intent; the static selectTabId is set instead, 0 here and
                // 1 for the business row, just before the edit screen is launched.
                MainProfileEditActivity.selectTabId = 0;
                Intent intent = new Intent(ProfileCompleteActivity.this, MainProfileEditActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
            }
        });
        layoutShowBusiness = (RelativeLayout) findViewById(R.id.layoutShowBusiness);
        layoutShowBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainProfileEditActivity.selectTabId = 1;
                Intent intent = new Intent(ProfileCompleteActivity.this, MainProfileEditActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
            }
        });
        layoutShowInvite = (RelativeLayout) findViewById(R.id.layoutShowInvite);
        layoutShowInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileCompleteActivity.this, InviteActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
            }
        });

        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ContactListActivity2.class);
                // With CLEAR_TOP, if a ContactListActivity2 is already in the task, the activities
                // above it, this one included, are finished rather than stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });

        imageViewBack1 = (ImageView) findViewById(R.id.imageViewBack1);
        imageViewBack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back arrow and close button behave alike and match onBackPressed, so each way
                // out plays the same exit animation.
                finish();
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });

        imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });

        textViewBusiness = (TextView) findViewById(R.id.textViewBusiness);
        textViewSocial = (TextView) findViewById(R.id.textViewSocial);
        textViewInvite = (TextView) findViewById(R.id.textViewInvite);
    }

    /**
     * Despite its name this also requests the completeness data; it is called from onResume, so
     * the figures are refreshed each time the screen comes back into view.
     */
    private void setGradient() {
        View progressBar3 = findViewById(R.id.progressBar3);
        GradientDrawable gradient;
        // Top-to-bottom fade from half-transparent white (alpha 0x77) to fully transparent white,
        // laid over the progressBar3 view.
        gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x77FFFFFF, 0x00FFFFFF});
        gradient.setCornerRadius(0f);
        progressBar3.setBackgroundDrawable(gradient);

        // The task gets this activity as its context; results arrive through the listener passed
        // to On.
        GetCompletenessPercentageQueryTask communications = new GetCompletenessPercentageQueryTask(this);
        communications.On(new IGetCompletenessPercentageQueryListener() {
            @Override
            public void Success(GetCompletenessPercentageQueryResponse response) {
                // A null response leaves the screen as it was, with no percentage and no weights
                // changed.
                if (response != null) {
                    // Base completeness is 20%, or 50% once the business profile is filled in
                    float progress = 0.2f;

                    ImageView imageViewSocial = (ImageView) findViewById(R.id.imageViewSocial);
                    ImageView imageViewBusiness = (ImageView) findViewById(R.id.imageViewBusiness);
                    ImageView imageViewInvite = (ImageView) findViewById(R.id.imageViewInvite);

                    // Icons and text colours are reset to the unfinished look first, so a flag
                    // that was true on an earlier resume and is now false does not keep its
                    // checkmark.
                    imageViewSocial.setImageResource(R.mipmap.icon_arrow_drk_grey);
                    imageViewBusiness.setImageResource(R.mipmap.icon_arrow_drk_grey);
                    imageViewInvite.setImageResource(R.mipmap.icon_arrow_drk_grey);

                    textViewBusiness.setTextColor(Color.BLACK);
                    textViewSocial.setTextColor(Color.BLACK);
                    textViewInvite.setTextColor(Color.BLACK);

                    if (response.Business) {
                        // Business sets the value rather than adding, so it lifts the 0.2 base to
                        // 0.5; with all three flags the total reaches 0.5 + 0.2 + 0.3 = 1.0.
                        progress = 0.5f;
                        imageViewBusiness.setImageResource(R.mipmap.icon_checkmark_orange);
                        textViewBusiness.setTextColor(Color.parseColor("#ffaaaaaa"));
                        layoutShowBusiness.setBackgroundColor(Color.parseColor("#eeeeee"));
                    }

                    if (response.Invite) {
                        progress += 0.2f;
                        imageViewInvite.setImageResource(R.mipmap.icon_checkmark_orange);
                        textViewInvite.setTextColor(Color.parseColor("#ffaaaaaa"));
                        layoutShowInvite.setBackgroundColor(Color.parseColor("#eeeeee"));
                    }

                    if (response.Social) {
                        progress += 0.3f;
                        imageViewSocial.setImageResource(R.mipmap.icon_checkmark_orange);
                        textViewSocial.setTextColor(Color.parseColor("#ffaaaaaa"));
                        layoutShowSocial.setBackgroundColor(Color.parseColor("#eeeeee"));
                    }

                    // The tracked value is the same fraction scaled to a whole number, for example
                    // 0.5 becomes 50.
                    Preferences.trackEvent(ProfileCompleteActivity.this, "Profile completence", "for user", "value", (long) (progress * 100.0f), false);

                    TextView textViewPercent = (TextView) findViewById(R.id.textViewPercent);
                    // Truncated to an int before display, so with no flags the text reads "20%"
                    // and with only Business it reads "50%".
                    textViewPercent.setText(((int) (progress * 100.0f)) + "%");

                    View progressBar2 = findViewById(R.id.progressBar2);
                    View progressBar21 = findViewById(R.id.progressBar21);
                    View progressBar3 = findViewById(R.id.progressBar3);
                    View progressBar31 = findViewById(R.id.progressBar31);
                    // Casting to LinearLayout.LayoutParams requires these bars to sit in a
                    // LinearLayout; otherwise the cast throws.
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) progressBar2.getLayoutParams();
                    // Each pair splits weight as progress and 1 minus progress, so the filled part
                    // takes that share of the row: at 0.2 the weights are 0.2 and 0.8.
                    params2.weight = progress;
                    progressBar2.setLayoutParams(params2);

                    LinearLayout.LayoutParams params21 = (LinearLayout.LayoutParams) progressBar21.getLayoutParams();
                    params21.weight = 1.0f - progress;
                    progressBar21.setLayoutParams(params21);

                    // The second pair repeats the split on the gradient bar styled above, keeping
                    // both bars the same length.
                    LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) progressBar3.getLayoutParams();
                    params3.weight = progress;
                    progressBar3.setLayoutParams(params3);

                    LinearLayout.LayoutParams params31 = (LinearLayout.LayoutParams) progressBar31.getLayoutParams();
                    params31.weight = 1.0f - progress;
                    progressBar31.setLayoutParams(params31);
                }
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                // Only the first entry with isValid false is shown, in red; the break stops a
                // stack of notifications when several fields fail.
                for (int i = 0; i < errors.length; i++) {
                    if (!errors[i].isValid) {
                        showNotification(errors[i].errorMessage, 0xffff0000);
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        setGradient();
    }

    @Override
    public void onBackPressed() {
        // Finishes instead of relying on the default back handling so the same exit animation as
        // the arrow buttons is applied.
        finish();
        overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
    }
}
