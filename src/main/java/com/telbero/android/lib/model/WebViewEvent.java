/*
 * Pairs an event name with its JSON argument array; both fields are final and set only by the
 * constructor.
 */
package com.telbero.android.lib.model;

import org.json.JSONArray;

/**
 * An event for a page: its name and its arguments.
 */
public class WebViewEvent {

    public final String name;

    public final JSONArray parameters;

    public WebViewEvent(String name, JSONArray parameters) {
        this.name = name;
        this.parameters = parameters;
    }
}
