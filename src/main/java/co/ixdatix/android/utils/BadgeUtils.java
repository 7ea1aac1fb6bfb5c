/*
 * Sets or clears the launcher icon's badge count. The count is saved under "badge_count" in the
 * "main_prefs" file and then broadcast together with the app's package name and launch activity
 * class, so a launcher that listens for this action can draw it. Clearing is the same as setting
 * zero.
 */
package co.ixdatix.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class BadgeUtils {

    private static final String BADGE_COUNT = "badge_count";

    public static void setBadge(Context context, int count) {
        context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit().putInt(BADGE_COUNT, count).apply();

        // The extras use fixed key names that a receiving launcher reads, so they must stay as
        // they are.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherClassName(context));
        context.sendBroadcast(intent);
    }

    public static void clearBadge(Context context) {
        setBadge(context, 0);
    }

    /**
     * Looks up the activity class the launcher starts for this package. The answer is null when
     * the package has no launch intent or that intent names no component, and a null is put into
     * the broadcast as it is.
     */
    private static String getLauncherClassName(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return null;
        }
        ComponentName componentName = launchIntent.getComponent();
        return componentName == null ? null : componentName.getClassName();
    }
}
