package com.analytics.events;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the outside analytics SDK, which this build does not have: it logs each tracked
 * event's name and attributes and sends nothing.
 */
public final class EventTracker {

    private EventTracker() {
    }

    public static void track(Event event) {
        Log.i("EventTracker", event.name + " " + event.attributes);
    }

    /**
     * A named event with its attributes.
     */
    public static final class Event {

        public final String name;

        public final Map<String, Object> attributes;

        public Event(String name, Map<String, Object> attributes) {
            this.name = name;
            this.attributes = attributes;
        }
    }
}
