/*
 * Builds analytics events for the scanner and setPage commands as a name plus an attribute map and
 * passes them to EventTracker. When TrackingFlags.skipTracking is set, nothing is built.
 */
package com.telbero.android.lib.controller.tracking.event.factory;

import com.analytics.events.EventTracker;
import com.telbero.android.lib.controller.tracking.event.TrackingKeys;
import com.telbero.android.lib.tracking.TrackingFlags;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the tracking events of the commands.
 */
public final class EventFactory {

    private EventFactory() {
    }

    public static EventTracker.Event create(String name, Map<String, Object> attributes) {
        return new EventTracker.Event(name, attributes);
    }

    public static void logScanner(String src, Map modes, String source) {
        if (!TrackingFlags.skipTracking) {
            Map<String, Object> map = new HashMap<String, Object>();
            // Values go in as given, nulls included, and modes is the raw map from the command.
            map.put(TrackingKeys.SRC, src);
            map.put(TrackingKeys.MODES, modes);
            map.put(TrackingKeys.SOURCE, source);
            EventTracker.track(create(TrackingKeys.OPEN_SCANNER_EVENT, map));
        }
    }

    public static void logSetPage(String pageId, String baseUrl, Double maxAge, String source) {
        if (!TrackingFlags.skipTracking) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(TrackingKeys.PAGE_ID, pageId);
            map.put(TrackingKeys.BASE_URL, baseUrl);
            // maxAge stays the untruncated Double, or null when the command had none.
            map.put(TrackingKeys.MAX_AGE, maxAge);
            map.put(TrackingKeys.SOURCE, source);
            EventTracker.track(create(TrackingKeys.SET_PAGE_EVENT, map));
        }
    }
}
