/*
 * Pairs an identifier with a JSON string, and CacheManager stores the JSON under the identifier's
 * text.
 */
package com.telbero.android.lib.core.cache;

/**
 * A cached command collection as JSON, under its identifier.
 */
public class CacheEntry {

    public final String identifier;

    public final String json;

    public CacheEntry(String identifier, String json) {
        this.identifier = identifier;
        this.json = json;
    }
}
