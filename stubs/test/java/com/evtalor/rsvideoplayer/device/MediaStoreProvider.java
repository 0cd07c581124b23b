package com.evtalor.rsvideoplayer.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands for the Android device's media store (authority "media") under Robolectric: the video and
 * audio tables (content://media/external/video/media, .../audio/media and their row uris), filled
 * afresh at each call from the files under the media folder, with _id, _display_name, duration
 * (from the file's header) and _data. Deleting a row deletes its file, as the device's store does.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mpg", "mov");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac");

    private final File folder;
    private final Map<String, Long> ids = new HashMap<String, Long>();
    private SQLiteDatabase db;

    public MediaStoreProvider(File folder) {
        this.folder = folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = refresh(uri);
        if (uri.getPathSegments().size() > 3) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.getCount();
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = query(uri, new String[] {"_data"}, selection, selectionArgs, null);
        int deleted = 0;
        while (cursor.moveToNext()) {
            if (new File(cursor.getString(0)).delete()) {
                deleted++;
            }
        }
        cursor.close();
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        // Always gives null in this stub, where Android's media store returns a MIME type for its
        // video and audio uris.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting always throws here, while the device's media store accepts new rows.
        throw new UnsupportedOperationException("insert " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating throws as well, unlike the device's store, which changes matching rows.
        throw new UnsupportedOperationException("update " + uri);
    }

    /** Refills the uri's table (video or audio) from the media folder and returns its name. */
    private String refresh(Uri uri) {
        List<String> path = uri.getPathSegments();
        String table = path.size() >= 3 && path.get(2).equals("media") ? path.get(1) : "";
        if (!table.equals("video") && !table.equals("audio")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (db == null) {
            db = SQLiteDatabase.create(null);
            // Only these four columns exist, so a projection naming others such as size or
            // mime_type fails in SQLite, where the real tables have them.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT, duration INTEGER, _data TEXT)");
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _display_name TEXT, duration INTEGER, _data TEXT)");
        }
        db.delete(table, null, null);
        add(table, folder, table.equals("video") ? VIDEO : AUDIO);
        return table;
    }

    private void add(String table, File dir, List<String> extensions) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                add(table, file, extensions);
            } else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                String data = file.getAbsolutePath();
                Long id = ids.get(data);
                if (id == null) {
                    id = ids.size() + 1L;
                    ids.put(data, id);
                }
                ContentValues row = new ContentValues();
                row.put("_id", id);
                row.put("_display_name", name);
                row.put("duration", MediaFiles.duration(file));
                row.put("_data", data);
                db.insert(table, null, row);
            }
        }
    }
}
