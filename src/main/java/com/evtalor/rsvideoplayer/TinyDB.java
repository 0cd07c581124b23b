package com.evtalor.rsvideoplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Keeps lists of strings in the app's default SharedPreferences, each list as one JSON array,
 * so that order is kept and entries holding commas or spaces come back whole.
 */
public class TinyDB {
    /**
     * Opened on the app's default preferences, so lists share one file with the app's other
     * settings.
     */
    private SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The list saved under the key; empty when nothing was saved.
     */
    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            // An unsaved key reads as "[]" and gives an empty list; a stored value that doesn't
            // parse as a JSON array also gives an empty list.
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++)
                list.add(array.getString(i));
        } catch (JSONException e) {
        }
        return list;
    }

    public void putListString(String key, ArrayList<String> list) {
        // apply() saves in the background, but a read right after already sees the new list.
        preferences.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
