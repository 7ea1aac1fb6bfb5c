/*
 * Gets one location fix and hands it to a LocationResult at most once per getLocation call.
 * getLocation registers the one listener with every enabled provider on the main looper and starts
 * a 20-second timer, and whichever arrives first wins: a live update or the timer's fallback to
 * the newest last known fix. The timer fires on its own thread but posts to the main-thread
 * handler, so answer always runs on the main thread. Each getLocation call resets the shared
 * fields answered, timer and locationManager.
 */
package co.ixdatix.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyLocation {

    /**
     * Milliseconds to wait for a live update before falling back to the last known fix: 20000 ms
     * is 20 s.
     */
    private static final long TIME_OUT = 20000;

    private Timer timer;
    private LocationManager locationManager;
    private LocationResult locationResult;
    private boolean answered;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            answer(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public void getLocation(Context context, LocationResult result) {
        locationResult = result;
        answered = false;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locationManager.getProviders(true);
        // With no enabled provider there is nothing to wait for, so the result is null at once.
        if (providers.isEmpty()) {
            answer(null);
            return;
        }

        try {
            for (String provider : providers) {
                // A minimum time and distance of 0 ask for every update, and the first one ends
                // the wait through answer.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(getLastLocation());
                    }
                });
            }
        }, TIME_OUT);
    }

    public void cancelTimer() {
        answered = true;
        stopUpdates();
    }

    private void answer(Location location) {
        // The guard makes the callback fire at most once, whether the listener or the timer
        // arrives first, and never after cancelTimer.
        if (answered) {
            return;
        }
        answered = true;
        stopUpdates();
        locationResult.gotLocation(location);
    }

    private void stopUpdates() {
        if (timer != null) {
            timer.cancel();
        }
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Picks the newest fix by getTime among the enabled providers' last known locations, and
     * returns null when none has one.
     */
    private Location getLastLocation() {
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
