/*
 * Started Android service that watches network connectivity in two ways: a Runnable on its own
 * HandlerThread checks every ten seconds and reposts itself, and a dynamically registered receiver
 * checks on each connectivity broadcast. Both paths write isConnectedToNetwork and then call
 * checkInternetConnection, which shows a red, top-aligned toast only while offline and only when
 * the top activity's component name contains the app package. init must run before the Runnable is
 * posted, since the Runnable uses mHandler. onStartCommand runs init once per instance, and
 * onDestroy stops the thread and unregisters the receiver.
 */
package co.ixdatix.android.network;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import co.ixdatix.android.utils.Preferences;

/**
 * Network monitoring service.
 * <p/>
 * Checks the network connection every {@link #TIME_TO_CHECK_NETWORK} milliseconds
 * and on every connectivity change, and shows a Toast message while the
 * application is in front and there is no connection.
 */
public class WatchdogService extends Service {
    private static final String TAG = WatchdogService.class.getSimpleName();

    /**
     * Static link to the running instance, set in onCreate and onStartCommand and cleared in
     * onDestroy.
     */
    private static WatchdogService mService = null;

    private BroadcastReceiver mNetworkStateReceiver;

    /**
     * Written by both the polling Runnable and the receiver; whichever ran last decides whether
     * checkInternetConnection shows the toast.
     */
    private boolean isConnectedToNetwork = false;

    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;

    /**
     * Polling period in milliseconds: 10 * 1000 = 10000, so ten seconds between checks.
     */
    private final long TIME_TO_CHECK_NETWORK = 10 * 1000;


    /**
     * Guards init so a second startService call on the same instance does not start another thread
     * or register another receiver.
     */
    private boolean mIsRunning;
    private ConnectivityManager mConnectivityManager;
    private Runnable mObserveInternet;

    public WatchdogService() {
        // Each run re-reads the network state and posts itself again after TIME_TO_CHECK_NETWORK,
        // so the loop lasts until onDestroy quits the thread's looper.
        mObserveInternet = new Runnable() {
            @Override
            public void run() {
                isConnectedToNetwork = isNetworkAvailable();
                checkInternetConnection();
                mHandler.postDelayed(mObserveInternet, TIME_TO_CHECK_NETWORK);
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mService = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mService = null;
        if (mNetworkStateReceiver != null) unregisterReceiver(mNetworkStateReceiver);
        // Quitting the looper drops the pending delayed post, which ends the polling loop.
        if (mHandlerThread != null) mHandlerThread.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        mService = this;
        if (!mIsRunning) {
            init();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service
        // until it is started again.
        return START_NOT_STICKY;
    }

    /**
     * Initialization of monitored variables.
     */
    private void init() {
        mIsRunning = true;

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        // The Handler is tied to the background looper, so every periodic check runs off the main
        // thread.
        mHandler = new Handler(looper);

        // Posted without delay, so the first check happens right away and the next one ten seconds
        // later.
        mHandler.post(mObserveInternet);

        initReceiver();
    }

    /**
     * Shows a "No Internet Connection" Toast when there is no connection
     * and the top activity belongs to this application.
     */
    private void checkInternetConnection() {
        if (!isConnectedToNetwork) {
            Log.d(TAG, "No Internet!!");
            try {
                ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Service.ACTIVITY_SERVICE);
                // Asks for just one task and reads its top activity; any failure here, such as an
                // empty list, lands in the catch below, which only prints a stack trace, so no
                // toast is shown.
                List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.toString().contains("co.ixdatix.android")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                    TextView v = toast.getView().findViewById(android.R.id.message);
                    v.setGravity(Gravity.CENTER);
                    v.setTextColor(Color.WHITE);
                    // Text size is the stored font size plus 2 in sp; for example, 14 gives 16 sp.
                    v.setTextSize(TypedValue.COMPLEX_UNIT_SP, Preferences.getInstance(getApplicationContext()).getFontSize() + 2);
                    v.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    ((View) v.getParent()).setBackgroundColor(Color.RED);
                    toast.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns {@code true} if the network is available.
     */
    private boolean isNetworkAvailable() {
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }

    /**
     * Initialization of a receiver for getting information about network connection.
     */
    private void initReceiver() {
        if (mNetworkStateReceiver == null) {
            mNetworkStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Broadcasts with no intent or no extras are ignored and leave the last state
                    // unchanged.
                    if ((intent != null)) {
                        final Bundle _extras = intent.getExtras();
                        if (_extras != null) {
                            if (mConnectivityManager == null) {
                                mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            }
                            NetworkInfo _info = mConnectivityManager.getActiveNetworkInfo();
                            // Counts only the CONNECTED state, while isNetworkAvailable also
                            // requires isAvailable, so the two paths can judge the same network
                            // slightly differently.
                            isConnectedToNetwork = _info != null && _info.getState() == NetworkInfo.State.CONNECTED;
                            checkInternetConnection();
                        }
                    }
                }
            };

            IntentFilter intentActionFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetworkStateReceiver, intentActionFilter);
        }
    }

}
