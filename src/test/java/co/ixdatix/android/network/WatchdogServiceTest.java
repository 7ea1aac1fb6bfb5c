/*
 * Robolectric tests for WatchdogService, which the tests expect to show a "No Internet Connection"
 * toast only while the device is offline and an activity of this app is the top task. The helpers
 * inFront and online set what the shadow ActivityManager and ConnectivityManager report, and each
 * test sets both before starting the service. Checks reach the service in two ways: through its
 * own HandlerThread, which idleWatchdog runs, and through CONNECTIVITY_ACTION broadcasts, which
 * run on the main looper. TextToast is installed as the Toast shadow here and in
 * MyFirebaseMessagingServiceTest, so toasts carry a message view.
 */
package co.ixdatix.android.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.ixdatix.android.ContactListActivity2;
import co.ixdatix.android.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchdogServiceTest.TextToast.class)
public class WatchdogServiceTest {

    /** Robolectric's Toast has no view; the SDK's text toast (targetSdk 28) has a TextView android.R.id.message. */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        /**
         * Goes through ShadowToast.makeText so the shadow still keeps the text that
         * getTextOfLatestToast reports. It then gives the toast a LinearLayout holding one
         * TextView with the id android.R.id.message and the same text.
         */
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            LinearLayout layout = new LinearLayout(context);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(text);
            layout.addView(message);
            toast.setView(layout);
            return toast;
        }
    }

    @Test
    public void warnsWhileTheAppIsInFrontAndOffline() {
        inFront(new ComponentName(RuntimeEnvironment.getApplication(), ContactListActivity2.class));
        online(false);
        // The service is built only after the top task and network are set. startCommand(0, 1)
        // runs onStartCommand after create, with no flags and start id 1.
        Robolectric.buildService(WatchdogService.class).create().startCommand(0, 1);

        // The toast count is given to Host.await as its condition because the first check runs on
        // the watchdog's own thread rather than at once.
        Host.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staysQuietOnlineOrWhenAnotherAppIsInFront() {
        inFront(new ComponentName(RuntimeEnvironment.getApplication(), ContactListActivity2.class));
        online(true);
        ServiceController<WatchdogService> service = Robolectric.buildService(WatchdogService.class).create().startCommand(0, 1);
        // Idling the WatchdogService looper runs its pending first check; online and with the app
        // in front, it must stay silent.
        idleWatchdog();
        assertEquals(0, ShadowToast.shownToastCount());

        inFront(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        online(false);
        // The broadcast carries noConnectivity=true, the extra the platform sets when connectivity
        // is lost, and idling the main looper delivers it. With the launcher on top, no toast may
        // follow even though the device is offline.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        inFront(new ComponentName(RuntimeEnvironment.getApplication(), ContactListActivity2.class));
        // The same broadcast is sent with this app back on top, and now the toast appears. So the
        // earlier silence came from the foreground check, not from the broadcast being ignored.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // Destroyed so the running service does not carry over past this test.
        service.destroy();
    }

    @Test
    public void stopsCheckingOnceDestroyed() {
        inFront(new ComponentName(RuntimeEnvironment.getApplication(), ContactListActivity2.class));
        online(false);
        ServiceController<WatchdogService> service = Robolectric.buildService(WatchdogService.class).create().startCommand(0, 1);
        Host.await(() -> ShadowToast.shownToastCount() > 0);

        service.destroy();
        // Toasts from before the destroy are cleared, so the final count covers only what happens
        // afterwards.
        ShadowToast.reset();
        // Moves the clock 11000 ms past the current uptime, so any check posted with a delay up to
        // that long would come due when the looper is idled.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 11000);
        idleWatchdog();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static void inFront(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow then reports this single task, so any getRunningTasks call gets it as the top
        // task.
        shadowOf(manager).setTasks(List.of(task));
    }

    private static void online(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The CONNECTED info marks the Wi-Fi network as available and the DISCONNECTED info marks
        // it as not available; either one becomes the active network info.
        shadowOf(manager).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    // The service's first check runs on its own HandlerThread
    private static void idleWatchdog() {
        // Loopers are matched by thread name, and a thread that has ended is skipped. After the
        // service is destroyed this may idle nothing.
        for (Looper looper : ShadowLooper.getAllLoopers())
            if (looper.getThread().getName().equals("WatchdogService") && looper.getThread().isAlive())
                shadowOf(looper).idle();
    }
}
