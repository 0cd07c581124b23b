// Part of a small working replacement of the Android support library, written for this project.
// The platform Activity's permission requests; results reach onRequestPermissionsResult.
package android.support.v4.app;

import android.app.Activity;

/**
 * Needs API 23; the support library falls back on older versions.
 */
public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
