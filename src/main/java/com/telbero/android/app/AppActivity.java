/*
 * Starts the web app at the start_url string resource. On creation it replays the boot command
 * collection that the cache manager stored last.
 */
package com.telbero.android.app;

import android.os.Bundle;

import com.google.gson.Gson;
import com.telbero.android.lib.controller.boot.BootAppPayload;
import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * The app's activity: hosts the web app that starts at the start_url page.
 */
public class AppActivity extends SGActivityAbstract {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replays the boot collection that a bootApp of an earlier run cached.
        String boot = AppActivityHolder.cacheManager.last();
        // Nothing is replayed when last() returns null. The collection runs with a null initiator,
        // and SGCommandHandler holds it while the core is busy. It needs the controller and
        // AppActivityHolder.cacheManager to be set by the time super.onCreate returns.
        if (boot != null) {
            SGCommandHandler.getInstance().performCommandsFromCommandCollection(
                    new Gson().fromJson(boot, new BootAppPayload(controller.getBootAppState()).type), null);
        }
    }

    @Override
    public String getStartUrl() {
        return getString(R.string.start_url);
    }
}
