/*
 * Holds the JavaScript event names that the app raises on pages; here there is only the JSON
 * event.
 */
package com.telbero.android.lib.controller.constants;

/**
 * Names of the events that the app sends to the pages.
 */
public final class WebViewEventNames {

    public static final String JSON_EVENT = "jsonEvent";

    private WebViewEventNames() {
    }
}
