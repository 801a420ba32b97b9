/*
 * Keeps static references to the running activity and to the cache manager, resources and
 * preferences built for it, so code with no activity reference can reach them after register has
 * run.
 */
package com.telbero.android.app;

import android.content.res.Resources;

import com.telbero.android.lib.core.Preferences;
import com.telbero.android.lib.core.cache.CacheManager;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Holds the running activity and the app services for the parts that have no reference to them.
 */
public final class AppActivityHolder {

    private static SGActivityAbstract activity;

    public static CacheManager cacheManager;

    public static Resources resources;

    public static Preferences preferences;

    private AppActivityHolder() {
    }

    /**
     * Registers the activity that has started and the services that it brings.
     */
    public static void register(SGActivityAbstract started) {
        // Each call replaces all four fields, and they stay null until the first call. Readers
        // such as the boot replay, BootAppState.finish and ControllerRegistry.reset need register
        // to have run first.
        activity = started;
        resources = started.getResources();
        cacheManager = new CacheManager(started);
        preferences = new Preferences(started);
    }

    /**
     * get and getActivity both return the same field.
     */
    public static SGActivityAbstract get() {
        return activity;
    }

    public static SGActivityAbstract getActivity() {
        return activity;
    }
}
