/*
 * Holds the intent action strings and notification id that the playback service and its
 * notification buttons share, plus a loader for the default album art bitmap.
 */
package com.evtalor.rsvideoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Constants {
    public interface ACTION {
        public static String MAIN_ACTION = "com.evtalor.rsvideoplayer.action.main";
        public static String INIT_ACTION = "com.evtalor.rsvideoplayer.action.init";
        public static String PREV_ACTION = "com.evtalor.rsvideoplayer.action.prev";
        public static String PLAY_ACTION = "com.evtalor.rsvideoplayer.action.play";
        public static String NEXT_ACTION = "com.evtalor.rsvideoplayer.action.next";
        public static String STARTFOREGROUND_ACTION = "com.evtalor.rsvideoplayer.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.evtalor.rsvideoplayer.action.stopforeground";
    }

    public interface NOTIFICATION_ID {
        /**
         * One id is used to post, update and cancel the playback notification, so each update
         * replaces it.
         */
        public static int FOREGROUND_SERVICE = 101;
    }

    /**
     * Any Error or Exception while decoding is swallowed, so callers can get null and must check
     * for it.
     */
    public static Bitmap getDefaultAlbumArt(Context context) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            bm = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.default_album_art, options);
        } catch (Error ee) {
        } catch (Exception e) {
        }
        return bm;
    }
}
