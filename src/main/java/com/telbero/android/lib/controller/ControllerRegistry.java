/*
 * Lazily creates one shared registry that resets the controller state of the activity held by
 * AppActivityHolder.
 */
package com.telbero.android.lib.controller;

import com.telbero.android.app.AppActivityHolder;

/**
 * Reaches the controllers that hold web-app state.
 */
public final class ControllerRegistry {

    private static ControllerRegistry instance;

    private ControllerRegistry() {
    }

    /**
     * The method is synchronized, so two threads asking at once get the same instance.
     */
    public static synchronized ControllerRegistry getInstance() {
        if (instance == null) {
            instance = new ControllerRegistry();
        }
        return instance;
    }

    /**
     * Gives the controllers a fresh start: no deep link received, the scanner closed.
     */
    public void reset() {
        // Reaches the controller through the registered activity, so AppActivityHolder.register
        // must have run first. The deep link serial is cleared before the scanner is closed.
        SGController controller = AppActivityHolder.get().controller;
        controller.deepLinkState.lastReceivedSerial = -1;
        controller.scanner.close();
    }
}
