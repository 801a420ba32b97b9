/*
 * Collects the string names used for tracking: event names that match the command names, and the
 * attribute keys that EventFactory puts into each event's map.
 */
package com.telbero.android.lib.controller.tracking.event;

/**
 * Names of the tracking events and of their attributes.
 */
public final class TrackingKeys {

    public static final String CLEAR_CACHE_EVENT = "clearCache";
    public static final String CLEAN_TAB_EVENT = "cleanTab";
    public static final String SHOW_TAB_EVENT = "showTab";
    public static final String OPEN_PAGE_EVENT = "openPage";
    public static final String OPEN_SCANNER_EVENT = "openScanner";
    public static final String SET_PAGE_EVENT = "setPage";

    /**
     * These are attribute keys. For example, a setPage event carries pageId, baseUrl, maxAge and
     * source.
     */
    public static final String KEYS = "keys";
    public static final String SOURCE = "source";
    public static final String TARGET_TAB = "targetTab";
    public static final String TRANSITION = "transition";
    public static final String SRC = "src";
    public static final String TITLE = "title";
    public static final String PREVIEW_SRC = "previewSrc";
    public static final String MODES = "modes";
    public static final String PAGE_ID = "pageId";
    public static final String BASE_URL = "baseUrl";
    public static final String MAX_AGE = "maxAge";

    private TrackingKeys() {
    }
}
