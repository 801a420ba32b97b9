/*
 * Stores JSON entries by identifier in the private "cache" preferences file and remembers which
 * key was written last, which last() reads back at the next start.
 */
package com.telbero.android.lib.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps cache entries in SharedPreferences, so that a later start finds them.
 */
public class CacheManager {

    private static final String LAST_KEY = "lastStoredEntry";

    private final SharedPreferences prefs;

    public CacheManager(Context context) {
        prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public void store(CacheEntry entry) {
        String key = String.valueOf(entry.identifier);
        // Both puts share one editor, so the entry and the last-key pointer are applied together.
        // Storing id 7 and then id 9 makes last() return the JSON for 9.
        prefs.edit().putString(key, entry.json).putString(LAST_KEY, key).apply();
    }

    /**
     * @return the json of the entry stored last, or null.
     */
    public String last() {
        return prefs.getString(prefs.getString(LAST_KEY, ""), null);
    }

    /**
     * Drops all entries.
     */
    public void flush() {
        // Clearing the whole file also drops the last-key pointer.
        prefs.edit().clear().apply();
    }
}
