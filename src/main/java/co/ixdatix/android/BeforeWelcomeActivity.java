/*
 * Shows the pre-sign-in welcome screen. On create it starts the watchdog service, and when a
 * stored profile with a main name exists it jumps straight to the contact list and finishes.
 * Otherwise each resume plays a looping intro video scaled to the screen. On the first showing it
 * also starts background threads that post showAnimation steps to the main-thread Handler: three
 * bars and the logo grow, then shrink, and the sign-in and sign-up buttons fade in. Those buttons
 * go through checkPermission and startIntent to the sign-in or sign-up screen, and metrics must be
 * filled in onResume before any animation step reads it.
 */
package co.ixdatix.android;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import co.ixdatix.android.network.WatchdogService;

import java.util.concurrent.TimeUnit;

public class BeforeWelcomeActivity extends BaseActivity {

    /**
     * Request codes that startIntent maps to a screen: 1 opens sign-in and any other value opens
     * sign-up; onRequestPermissionsResult treats codes above 2 as one of these plus 2.
     */
    public static final int PERMISSION_REQUEST_CODE_IN = 0x000000001;
    public static final int PERMISSION_REQUEST_CODE_UP = 0x000000002;

    private AlertDialog alert;
    private ImageView img_title;
    private TextView tv_in, tv_up;
    /**
     * Created on the main thread in onCreate, so Runnables posted to it from the timer threads in
     * onResume run on the UI thread and can change views.
     */
    private Handler h;
    /**
     * Filled in onResume before the animations are scheduled; every showAnimation step converts
     * its dp sizes to pixels with this density.
     */
    private DisplayMetrics metrics;
    /**
     * Assigned in showVideo; it stays null if onResume finishes before reaching it, which is why
     * onPause wraps stopPlayback in a catch.
     */
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Started on every create, before the profile check, so the service runs whether or not
        // this screen is shown.
        Intent i = new Intent(getApplicationContext(), WatchdogService.class);
        startService(i);

        if (!isTestMode())
            loadCashe();


        try {
            // An existing account means a non-null profile with at least one entry in profiles and
            // a main name; then the return skips setContentView and all listener setup.
            if (preferences.getMyProfile() != null && preferences.getMyProfile().profiles.size() > 0 && preferences.getMyProfile().main_name != null) {
                // Go to contact list
                ContactListActivity2.isSendWallet = true;
                startActivity(new Intent(this, ContactListActivity2.class));
                finish();
                overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
                return;
            }
        } catch (Exception e) {
            // Any exception in the profile check is printed and falls through to showing the
            // welcome screen.
            e.printStackTrace();
        }

        setContentView(R.layout.activity_before_welcome);

        h = new Handler();

        img_title = findViewById(R.id.img_title);
        tv_in = findViewById(R.id.tv_in);
        tv_up = findViewById(R.id.tv_up);

        tv_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission(BeforeWelcomeActivity.PERMISSION_REQUEST_CODE_UP);
            }
        });

        tv_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission(BeforeWelcomeActivity.PERMISSION_REQUEST_CODE_IN);
            }
        });

        img_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://player.vimeo.com/video/321308839?autoplay=1";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

    }


    /**
     * Passes the code straight to startIntent without looking at any permission state.
     */
    private void checkPermission(int type) {
        startIntent(type);
    }

    private void startIntent(int type) {
        // Sets the contact list's static flag on a separate thread; the next screen is started
        // without waiting for that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContactListActivity2.isSendWallet = true;
            }
        }).start();

        // Only code 1 opens sign-in as a plain start; every other value, including 2 or a remapped
        // permission code, opens sign-up for a result.
        if (type == PERMISSION_REQUEST_CODE_IN) {

            startActivity(new Intent(BeforeWelcomeActivity.this, SignInActivity.class));
            overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);

        } else {

            // Request code 0x0d (13) lets onActivityResult recognise the sign-up result.
            startActivityForResult(
                    new Intent(BeforeWelcomeActivity.this, SignUpActivity.class)
                    , 0x0d);
            overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Codes 1 and 2 go straight to startIntent. Larger codes need both storage permissions
        // granted and then have 2 subtracted, e.g. 3 becomes 1 and opens sign-in; if either
        // permission is missing nothing happens.
        if (requestCode > PERMISSION_REQUEST_CODE_UP) {
            if (ContextCompat.checkSelfPermission(BeforeWelcomeActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(BeforeWelcomeActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                    ) {
                startIntent(requestCode - PERMISSION_REQUEST_CODE_UP);
            }
        } else {
            startIntent(requestCode);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful sign-up result goes through checkPermission with the sign-up code, which
        // starts SignUpActivity again via startIntent.
        if (requestCode == 0x0d && resultCode == RESULT_OK)
            checkPermission(PERMISSION_REQUEST_CODE_UP);
    }

    @Override
    public void onBackPressed() {
        // Finishes with the slide transition without calling super.onBackPressed.
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            mVideoView.stopPlayback();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Finishes when the stored profile has more than one entry in profiles and a main name,
        // returning before the video and intro animation start.
        if (preferences.getMyProfile() != null && preferences.getMyProfile().profiles.size() > 1 && preferences.getMyProfile().main_name != null) {
            finish();
            overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
            return;
        }


        // Must be set before the animation Runnables are posted, since each one reads
        // metrics.density.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        // Runs on every resume, so the video restarts after onPause stopped it.
        showVideo();


        // img_title is made visible by the type-7 step, so once the intro has played, later
        // resumes keep the final layout and do not run it again.
        if (img_title.getVisibility() == View.VISIBLE)
            return;


        final ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
        final ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
        final ImageView imageView3 = (ImageView) findViewById(R.id.imageView3);
        final ImageView imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);

        imageView1.setVisibility(View.INVISIBLE);
        imageView2.setVisibility(View.INVISIBLE);
        imageView3.setVisibility(View.INVISIBLE);
        imageViewLogo.setVisibility(View.INVISIBLE);


        // Each step gets its own thread that sleeps its delay and posts to h. Bars 1 to 3 grow at
        // 0, 500 and 1000 ms and the logo widens at 1500 ms. At 2000 ms the bars shrink (type 6)
        // while the logo moves up and the buttons fade in (type 7).
        new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(0);
                    h.post(new showAnimation(imageView1, 1));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                    h.post(new showAnimation(imageView2, 2));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(1000);
                    h.post(new showAnimation(imageView3, 3));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(1500);
                    h.post(new showAnimation(imageViewLogo, 4));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(2000);
                    h.post(new showAnimation(imageView1, 6));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(2000);
                    h.post(new showAnimation(imageView2, 6));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(2000);
                    h.post(new showAnimation(imageView3, 6));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(2000);
                    h.post(new showAnimation(imageViewLogo, 7));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runnable posted to h that runs one intro step on the UI thread for one view. type picks the
     * step and the layout-param cast, so types below 4 and type 6 need a LinearLayout parent and
     * types 4 and 7 need a RelativeLayout parent.
     */
    class showAnimation implements Runnable {

        ImageView imageView;
        int type;

        showAnimation(ImageView _imageView, int _type) {
            imageView = _imageView;
            type = _type;
        }

        @Override
        public void run() {
            if (type < 4) {

                // Starts the bar at zero height and 130 dp down, then over 500 ms moves it to 180
                // dp and grows it to 10 dp. At density 2 and halfway, the margin is 260 + 100 ×
                // 0.5 = 310 px and the height is 10 px.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imageView.getLayoutParams();

                final float dY = 50 * metrics.density;
                final float startY = 130 * metrics.density;
                final float dW = 10 * metrics.density;

                param.height = 0;
                param.topMargin = (int) startY;
                imageView.setLayoutParams(param);
                imageView.setVisibility(View.VISIBLE);

                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        param.topMargin = (int) (startY + dY * interpolatedTime);
                        param.height = (int) (dW * interpolatedTime);
                        imageView.setLayoutParams(param);
                    }
                };
                animation.setDuration(500); // in ms
                imageView.startAnimation(animation);


            } else if (type == 4) {

                // Grows the logo's width from 10 dp to 110 dp over 500 ms.
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

                final float dW = 100 * metrics.density;
                final float startW = 10 * metrics.density;

                param.width = (int) startW;
                imageView.setLayoutParams(param);
                imageView.setVisibility(View.VISIBLE);

                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        param.width = (int) (startW + dW * interpolatedTime);
                        imageView.setLayoutParams(param);
                    }
                };
                animation.setDuration(500); // in ms
                imageView.startAnimation(animation);


            } else if (type == 5) {

                final int r = Color.red(Color.WHITE);
                final int g = Color.green(Color.WHITE);
                final int bl = Color.blue(Color.WHITE);

                final int a = Color.alpha(Color.WHITE);


                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {


                        int alpha = Math.round(a * interpolatedTime);

                        int color = Color.argb(alpha, r, g, bl);
                        imageView.setBackgroundColor(color);

                    }
                };
                animation.setDuration(1000); // in ms
                imageView.startAnimation(animation);


            } else if (type == 6) {

                // Starts from the size the grow step left, 10 dp high at 180 dp. Over 1500 ms it
                // moves up to 80 dp while the height shrinks to 5 dp, since dW × (2 − t) runs from
                // 10 dp to 5 dp.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imageView.getLayoutParams();

                final float dY = 100 * metrics.density;
                final float startY = 180 * metrics.density;
                final float dW = 5 * metrics.density;

                param.height = (int) (dW * 2);
                param.topMargin = (int) startY;
                imageView.setLayoutParams(param);

                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        param.topMargin = (int) (startY - dY * interpolatedTime);
                        param.height = (int) (dW * (2f - interpolatedTime));
                        imageView.setLayoutParams(param);
                    }
                };
                animation.setDuration(1500); // in ms
                imageView.startAnimation(animation);


            } else if (type == 7) {

                // Moves the logo's top margin from 195 dp to 85 dp and narrows it from 100 dp to
                // 50 dp over 1500 ms, while linearLayout2 narrows from 100 dp to 45 dp (110 − 55 −
                // 10).
                final float dY = 110 * metrics.density;
                final float startY = 195 * metrics.density;
                final float dW = 50 * metrics.density;

                final LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);

                final int r1 = Color.red(Color.WHITE);
                final int g1 = Color.green(Color.WHITE);
                final int bl1 = Color.blue(Color.WHITE);

                final int a = Color.alpha(Color.WHITE);

                final int color2 = Color.parseColor("#ffF68C1F");

                final int r2 = Color.red(color2);
                final int g2 = Color.green(color2);
                final int b2 = Color.blue(color2);

                // The buttons and title become visible before the first frame but start fully
                // transparent: the title's SRC_IN filter has alpha 0, and the text colors get
                // alpha 0 at t = 0.
                tv_in.setVisibility(View.VISIBLE);
                tv_up.setVisibility(View.VISIBLE);
                img_title.setColorFilter(Color.argb(0, r1, g1, bl1), PorterDuff.Mode.SRC_IN);
                img_title.setVisibility(View.VISIBLE);


                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        param.topMargin = (int) (startY - dY * interpolatedTime);
                        param.width = (int) (dW * (2f - interpolatedTime));
                        imageView.setLayoutParams(param);


                        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) linearLayout2.getLayoutParams();
                        param2.width = (int) (dY - dY * interpolatedTime / 2f - 10 * metrics.density);

                        linearLayout2.setLayoutParams(param2);


                        // Alpha scales linearly from 0 to 255, e.g. at t = 0.5 Math.round(127.5) =
                        // 128, so text and title tint go from invisible to opaque white; tv_up's
                        // background fades in the same way to the parsed accent color.
                        int alpha = Math.round(a * interpolatedTime);
                        int color = Color.argb(alpha, r1, g1, bl1);
                        tv_in.setTextColor(color);
                        tv_up.setTextColor(color);


                        int upAlpha = Math.round(Color.alpha(color2) * interpolatedTime);
                        int upColor = Color.argb(upAlpha, r2, g2, b2);
                        img_title.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        tv_up.setBackgroundColor(upColor);
                    }
                };

                animation.setDuration(1500); // in ms
                imageView.startAnimation(animation);


            }
        }
    }

    private void showVideo() {


        // Points at the bundled raw intro clip through an android.resource URI built from this
        // package name and the resource id.
        final String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.intro;
        final Uri uri = Uri.parse(uriPath);

        if (uri == null) {

        } else {

            mVideoView = findViewById(R.id.video);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();

            final Point size = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(size);
            final int w = size.x;
            final int h = size.y;
            // k is height over width in real pixels, system bars included.
            final float k = h / (float) w;

            final float koef = 2.16f;


            // Screens taller than the video's aspect ratio: fill the height
            if (koef < k) {
                params.height = h;
                // Example: 1080 × 2400 gives k ≈ 2.22 > 2.16, so the view is 2400 high and
                // (int)(2400 / 2.16) = 1111 wide, wider than the screen; lower ratios keep the
                // layout's own size.
                params.width = (int) (h / koef);
            }


            mVideoView.setVideoURI(uri);

            mVideoView.requestFocus();
            mVideoView.start();

            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Looping is set on the MediaPlayer once it is prepared, so the clip repeats
                    // until onPause stops it.
                    mediaPlayer.setLooping(true);
                }
            });

        }

    }


    /**
     * Reports test mode when the application class loader can load the named test class; any
     * exception, such as the class being absent, means normal mode.
     */
    private boolean isTestMode() {
        boolean isTestMode = false;
        try {
            getApplication().getClassLoader().loadClass("co.ixdatix.android.BeforeWelcomeActivityTest");
            isTestMode = true;
        } catch (Exception e) {
        }


        return isTestMode;
    }

    private void loadCashe() {
    }

}
