// Part of a small working replacement of the Android support library, written for this project.
// The platform's permission check.
package android.support.v4.content;

import android.content.Context;

/**
 * Needs API 23, unlike the support library's version.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
