/*
 * Keeps the whitelist as one comma-joined string in its own preference file. Every change reads
 * the whole list, edits it and writes it back. getLocked splits the string, addLocked appends only
 * names not yet present, and removeLocked writes only when a name was actually removed, so a name
 * is stored at most once.
 */
package com.dm.apps.phoneoptimizer.rs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The whitelist: packages that boost, cooler and the analysis screens leave alone, stored in
 * order of addition.
 */
public class PreferAppList {

    private static final String PREF_NAME = "white_list";
    private static final String KEY_LOCKED = "locked_packages";

    private SharedPreferences GetPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public ArrayList<String> getLocked(Context context) {
        String stored = GetPreferences(context).getString(KEY_LOCKED, "");
        ArrayList<String> locked = new ArrayList<>();
        // An empty stored string gives an empty list, where split would return one empty name.
        if (!TextUtils.isEmpty(stored)) {
            locked.addAll(Arrays.asList(stored.split(",")));
        }
        return locked;
    }

    public void addLocked(Context context, String packageName) {
        ArrayList<String> locked = getLocked(context);
        // A name already present leaves the stored string untouched and causes no write.
        if (!locked.contains(packageName)) {
            locked.add(packageName);
            SaveLocked(context, locked);
        }
    }

    public void removeLocked(Context context, String packageName) {
        ArrayList<String> locked = getLocked(context);
        if (locked.remove(packageName)) {
            SaveLocked(context, locked);
        }
    }

    private void SaveLocked(Context context, ArrayList<String> locked) {
        // apply writes to disk asynchronously, but SharedPreferences updates its in-memory copy at
        // once, so a getLocked straight after already sees the change.
        GetPreferences(context).edit().putString(KEY_LOCKED, TextUtils.join(",", locked)).apply();
    }
}
