/*
 * Holds the pages set by the web app in memory under their pageId, each with an optional bucket
 * and an expiry on the elapsed-realtime clock, which keeps counting through sleep. get drops a
 * page once it is stale, and remove evicts pages by id or bucket.
 */
package com.telbero.android.lib.core.cache;

import android.os.SystemClock;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Pages that the web app has set, by pageId, each kept for its maxAge.
 */
public class PageCache {

    /**
     * A cached page.
     */
    public static class Page {

        public final String baseUrl;

        public final String content;

        final String bucket;

        /** Elapsed realtime in ms after which the page is stale; 0 keeps it. */
        final long expires;

        Page(String baseUrl, String content, String bucket, long expires) {
            this.baseUrl = baseUrl;
            this.content = content;
            this.bucket = bucket;
            this.expires = expires;
        }
    }

    private final Map<String, Page> pages = new HashMap<String, Page>();

    /**
     * @param maxAge seconds to keep the page, 0 for no limit.
     */
    public void put(String pageId, String baseUrl, String content, String bucket, long maxAge) {
        // For example, maxAge 30 at elapsed time 5000 ms gives expires 35000. A maxAge of 0 or
        // less stores 0, which never expires.
        long expires = maxAge > 0 ? SystemClock.elapsedRealtime() + maxAge * 1000 : 0;
        pages.put(pageId, new Page(baseUrl, content, bucket, expires));
    }

    /**
     * @return the fresh page with that id, or null; a stale one is dropped.
     */
    public Page get(String pageId) {
        Page page = pages.get(pageId);
        // Staleness is checked only on read: at elapsed time 35000 the page above is removed and
        // null is returned.
        if (page != null && page.expires != 0 && SystemClock.elapsedRealtime() >= page.expires) {
            pages.remove(pageId);
            return null;
        }
        return page;
    }

    /**
     * Drops the pages whose pageId or bucket is one of the keys.
     */
    public void remove(Collection<String> keys) {
        // A key matches either an id or a bucket, so keys ["news"] drops the page with id news and
        // every page in bucket news.
        pages.entrySet().removeIf(e -> keys.contains(e.getKey()) || keys.contains(e.getValue().bucket));
    }

    public void clear() {
        pages.clear();
    }
}
