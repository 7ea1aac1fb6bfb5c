/*
 * Base for the app's screens: each onCreate refreshes the shared Preferences handle, and
 * subclasses get one progress dialog and a short-lived coloured banner. startProgress and
 * stopProgress share one dialog field, so a new dialog always replaces the one before it.
 * showNotification adds a view to the window content, animates it into place and removes it on a
 * timer.
 */
package co.ixdatix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.ixdatix.android.UI.MyTextView12;
import co.ixdatix.android.utils.Preferences;

public class BaseActivity extends Activity {

    /**
     * Static, so static helpers in other classes can read it; it is only set once some
     * BaseActivity has run onCreate.
     */
    public static Preferences preferences;

    private ProgressDialog progressDialog;
    /**
     * Built with the activity on the main thread, so the banner removal posted here runs on that
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = Preferences.getInstance(this);
    }

    public void startProgress(String message, boolean cancelable) {
        // Dismisses any dialog still showing, so two never stack.
        stopProgress();
        progressDialog = ProgressDialog.show(this, "", message, true, cancelable);
    }

    public void stopProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Cleared even when the dialog was not showing, so a second stop does nothing.
        progressDialog = null;
    }

    // The coloured banner that slides in at the top of the screen for 4 seconds (as in ProfileFragment)
    public void showNotification(String message, int color) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final TextView textView = new MyTextView12(this, null);
        textView.setTextColor(0xffffffff);
        textView.setBackgroundColor(color);
        textView.setText(message);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (45 * metrics.density), Gravity.TOP);
        // Banner height in pixels; with density 2.0 it is 90, matching the height given to the
        // layout params.
        final float dY = 45 * metrics.density;
        // Starts one banner height above the top edge, so it stays hidden until the animation
        // moves it.
        lp.topMargin = (int) (-1 * dY);
        lp.bottomMargin = (int) dY;
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);

        final ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        content.addView(textView);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
                // Moves both margins toward zero over 300 ms: with dY 90, time 0.5 gives top -45
                // and bottom 45, and time 1 gives 0 and 0.
                lp.topMargin = (int) (-dY + dY * interpolatedTime);
                lp.bottomMargin = (int) (dY - dY * interpolatedTime);
                textView.setLayoutParams(lp);
            }
        };
        a.setDuration(300);
        textView.startAnimation(a);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(textView);
            }
        }, 4000);
    }
}
