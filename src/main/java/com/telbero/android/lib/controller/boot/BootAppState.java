/*
 * Tracks whether a boot has completed or is still pending. finish sets the flags first, then hides
 * the activity's interjection overlay and removes this state from the shared sessions.
 */
package com.telbero.android.lib.controller.boot;

import com.telbero.android.app.AppActivityHolder;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Whether the web app has been booted by a bootApp command.
 */
public class BootAppState {

    public String tag = getClass().getSimpleName();

    public boolean booted;

    public boolean pending;

    /**
     * Marks the boot done, hides the interjection overlay and leaves the open sessions.
     */
    public void finish() {
        booted = true;
        pending = false;
        // Needs AppActivityHolder.register to have run, otherwise get returns null.
        SGActivityAbstract activity = AppActivityHolder.get();
        activity.interjectionOverlay.hide();
        activity.controller.sessions.remove(this);
    }
}
