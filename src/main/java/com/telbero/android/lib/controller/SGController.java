/*
 * Bundles the controllers of one activity: deep link state, vibrator, scanner, open pages, view
 * reloading, lifecycle notification and boot state, all built when the activity creates this
 * object. Only sessions is shared between activities, through the CoreSession singleton. The inner
 * ViewHandler and Lifecycle classes read the owning activity's fields, so they act on whatever
 * page or tab is current when they are called.
 */
package com.telbero.android.lib.controller;

import android.widget.FrameLayout;

import com.telbero.android.lib.controller.boot.BootAppState;
import com.telbero.android.lib.controller.deeplink.DeepLinkState;
import com.telbero.android.lib.controller.scanner.ScannerController;
import com.telbero.android.lib.controller.vibration.VibratorHolder;
import com.telbero.android.lib.core.session.manager.impl.CoreSession;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The controllers of one activity.
 */
public class SGController {

    public final DeepLinkState deepLinkState = new DeepLinkState();

    public final VibratorHolder vibratorHolder;

    public final ScannerController scanner;

    public final Pages pages = new Pages();

    public final ViewHandler viewHandler = new ViewHandler();

    public final Lifecycle lifecycle = new Lifecycle();

    public final CoreSession sessions = CoreSession.getInstance();

    private final BootAppState bootAppState = new BootAppState();

    private final SGActivityAbstract activity;

    /**
     * The scanner controller adds its camera preview to scannerLayer straight away, so the layer
     * gains that child while this object is being constructed.
     */
    public SGController(SGActivityAbstract activity, FrameLayout scannerLayer) {
        this.activity = activity;
        vibratorHolder = new VibratorHolder(activity);
        scanner = new ScannerController(activity, scannerLayer);
    }

    public BootAppState getBootAppState() {
        return bootAppState;
    }

    /**
     * Every open page.
     */
    public static class Pages extends ArrayList<SGWebView> {

        /**
         * Destroys every page.
         */
        public void reset() {
            // each page leaves this list as it is destroyed
            for (SGWebView page : new ArrayList<SGWebView>(this)) {
                // Iterating over a copy lets destroy change this list mid-loop without disturbing
                // the iteration.
                page.destroy();
            }
        }
    }

    public class ViewHandler {

        /**
         * Reloads the view; null opens the start page as the root of the main tab.
         */
        public void reload(SGWebView view) {
            if (view != null) {
                view.reload();
            } else {
                // The page is rebuilt from getStartUrl, so the start_url resource decides where a
                // null reload lands.
                activity.openPage(null, activity.getStartUrl(), SGActivityAbstract.MAIN_TAB, null, null,
                        new JSONObject(), new JSONObject(), false, false);
            }
        }
    }

    public class Lifecycle {

        /**
         * Tells the visible page that it appears, not on the user's initiative.
         */
        public void start() {
            // Only the top page of the visible tab is told, will-appear before did-appear. With no
            // visible tab, or an empty one, nothing happens.
            SGWebView page = activity.tabController.visiblePage();
            if (page != null) {
                page.bridge.notifyViewWillAppear(false, true);
                page.bridge.notifyViewDidAppear(false, true);
            }
        }
    }
}
