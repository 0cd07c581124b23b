// Part of a small working replacement of the Android support library, written for this project.
// The platform's CursorLoader: loadInBackground() is the content resolver's query.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

/**
 * This is a platform Loader, not the support library's Loader type.
 */
public class CursorLoader extends android.content.CursorLoader {

    public CursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
