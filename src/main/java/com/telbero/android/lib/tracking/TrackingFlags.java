/*
 * Holds one process-wide static switch in a class that cannot be instantiated, since its only
 * constructor is private.
 */
package com.telbero.android.lib.tracking;

/**
 * Switches for the tracking of commands.
 */
public final class TrackingFlags {

    /**
     * When set, the command handlers build and send no tracking events.
     */
    public static boolean skipTracking = false;

    private TrackingFlags() {
    }
}
