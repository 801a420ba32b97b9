/*
 * Adds the 2.0 commands on top of the 1.2 set: vibration patterns, storing page content by id,
 * booting an app from a command list, pull-to-refresh on the calling web view, and scanner modes
 * for barcode and image capture. bootApp is the involved one. It reads the controller's
 * BootAppState and either marks a first boot as pending and flushes the cache manager, or clears
 * tabs, page caches and controllers for a repeat boot. It then stores the boot payload as a cache
 * entry, registers the state as a session, runs the boot commands and finishes the state.
 */
package com.telbero.android.lib.controller.cmdhandler;

import com.google.gson.Gson;
import com.telbero.android.app.AppActivityHolder;
import com.telbero.android.lib.Messages;
import com.telbero.android.lib.controller.ControllerRegistry;
import com.telbero.android.lib.controller.boot.BootAppPayload;
import com.telbero.android.lib.controller.boot.BootAppState;
import com.telbero.android.lib.controller.tracking.event.factory.EventFactory;
import com.telbero.android.lib.controller.logging.ErrorReporter;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.controller.vibration.VibratorHolder;
import com.telbero.android.lib.core.cache.CacheEntry;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Command API 2.0
 */
public class SGCommandHandler_2_0 extends SGCommandHandler_1_2 {

    /**
     * Parameter names read by setPage; they match the keys declared in setPage_spec.
     */
    private static final String SETPAGE_PAGE_ID_KEY = "pageId";
    private static final String SETPAGE_CONTENT_KEY = "content";
    private static final String SETPAGE_BASE_URL_KEY = "baseUrl";
    private static final String SETPAGE_MAX_AGE_KEY = "maxAge";

    private String LT = getClass().getSimpleName();

    public Object vibrate_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("+style", String.class);
        }};
    }

    public void vibrate(final String cmd, Map<String, Object> parameters, SGWebView context) {
        SGActivityAbstract act = AppActivityHolder.get();
        VibratorHolder vbh = act.controller.vibratorHolder;
        String vibratePatternKey = (String) parameters.get("style");

        // Android vibration patterns alternate off and on durations, starting with an off delay.
        // The default {0, 400} buzzes once for 400 ms straight away, 'twice' adds a 400 ms pause
        // and a second buzz, and 'thrice' adds a third. Unknown or missing styles keep the single
        // buzz.
        long[] vibrate = {0L, 400L};
        if (vibratePatternKey != null) {
            switch (vibratePatternKey) {
                case "once":
                    break;
                case "twice":
                    vibrate = new long[]{0L, 400L, 400L, 400L};
                    break;
                case "thrice":
                    vibrate = new long[]{0L, 400L, 400L, 400L, 400L, 400L};
                    break;
                default:
                    Logger.debug(vbh.tag, vibratePatternKey + " style is not supported.");
                    break;
            }
        } else {
            Logger.debug(vbh.tag, "Given style is null.");
        }

        if (vbh.vibrator != null) {
            // Repeat index -1 plays the pattern once without looping.
            vbh.vibrator.vibrate(vibrate, -1);
        } else {
            Logger.debug(vbh.tag, "Vibrator service is null.");
        }
    }

    @Override
    public Object setPage_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("pageId", String.class);
            put("content", String.class);
            put("baseUrl", String.class);
            put("+maxAge", Double.class);
            put("+cacheOnly", Boolean.class);
        }};
    }

    @Override
    public void setPage(final String cmd, Map<String, Object> parameters, SGWebView initiator) {
        String pageId = (String) parameters.get(SETPAGE_PAGE_ID_KEY);
        String content = (String) parameters.get(SETPAGE_CONTENT_KEY);
        String baseUrl = (String) parameters.get(SETPAGE_BASE_URL_KEY);
        String bucket = (String) parameters.get("bucket");
        Boolean cacheOnly = (Boolean) parameters.get("cacheOnly");

        Double maxAge = (Double) parameters.get(SETPAGE_MAX_AGE_KEY);
        // maxAge is rounded to whole units, so 2.5 becomes 3 and 2.4 becomes 2; it is 0 when
        // absent. The unrounded value is what gets tracked.
        long longMaxAge = 0;
        if (maxAge != null) {
            longMaxAge = Math.round(maxAge);
        }

        // pageId, content and baseUrl are required. cacheOnly counts as true only when supplied as
        // true, and bucket is passed on as given, or null when absent.
        if (pageId != null && content != null && baseUrl != null) {
            // Tracking --

            EventFactory.logSetPage(pageId, baseUrl, maxAge, initiator != null ? initiator.getmSrc() : null);

            SGActivityAbstract app = AppActivityHolder.get();
            app.setPage(pageId, baseUrl, content, bucket, longMaxAge, cacheOnly != null && cacheOnly == true);
        } else {
            Logger.debug(LT, "The command 'setPage' is not valid.");
        }
    }

    public Object bootApp_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("+identifier", String.class);
            put("cmds", List.class);
        }};
    }

    public void bootApp(String cmd, Map<String, Object> parameters, final SGWebView initiator) {
        final String identifier = (String) parameters.get("identifier");
        final List<String> commands = (List<String>) parameters.get("cmds");
        // This one payload is both cached and executed: the handler version under 'ver' and the
        // boot command list under 'cmds'.
        final HashMap<String, Object> map = new HashMap<String, Object>() {{
            put("ver", SGCommandHandler.commandHandlerVersion);
            put("cmds", commands);
        }};

        SGActivityAbstract activity = AppActivityHolder.get();
        BootAppState state = activity.controller.getBootAppState();

        // First boot: the state is marked pending and the cache manager is flushed before this
        // boot's entry is stored below.
        if (!state.booted) {
            Logger.info(state.tag, "Any bootApp executed yet. execute boot app command for identifier: " + identifier + "---->", true);
            state.pending = true;
            AppActivityHolder.cacheManager.flush();
        } else {
            // Repeat boot: the overlay shows the loading message, then tabs, the page cache, the
            // page registry and the controller registry are reset, the view is reloaded and the
            // lifecycle restarted, all before the boot commands below run. The shadowModeRecording
            // preference flag is also set.
            Logger.info(state.tag, "a bootApp script executed already identifier: " + identifier, true);
            SGInterjectionOverlay ol = activity.interjectionOverlay;
            if (ol != null) {
                ol.setInterjectionText(AppActivityHolder.resources.getString(Messages.bootAppDataIsLoading));
                ol.show();
            }

            activity.tabController.reset();
            activity.pageCache.clear();
            activity.controller.pages.reset();
            ControllerRegistry.getInstance().reset();
            activity.controller.viewHandler.reload(null);
            activity.controller.lifecycle.start();
            AppActivityHolder.preferences.setFlag("shadowModeRecording", true);
        }

        //create CacheEntry as well
        String extraJsonParams = (new Gson()).toJson(map, new BootAppPayload(state).type);
        // The payload is stored under the identifier, which may be null because it is optional in
        // the spec. The Gson type comes from a BootAppPayload built on this state.
        CacheEntry entry = new CacheEntry(identifier, extraJsonParams);
        AppActivityHolder.cacheManager.store(entry);

        activity.controller.sessions.add(state);

        // execute boot app script commands
        SGCommandHandler.getInstance().performCommandsFromCommandCollection(map, null);
        // The boot commands ran with a null initiator, so no web view is tied to them, and the
        // state is finished only after they return.
        state.finish();
    }

    public Object enablePullToRefresh_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("enabled", Boolean.class);
        }};
    }

    public void enablePullToRefresh(final String cmd, Map<String, Object> parameters, SGWebView context) {
        // Requires a calling web view; otherwise the attempt is logged and also sent to
        // ErrorReporter.
        if (context != null) {
            boolean enabled = (boolean) parameters.get("enabled");
            context.updatePullToRefresh(enabled);
        } else {
            Logger.debug(LT, "The command 'enablePullToRefresh' is not valid.", true);
            ErrorReporter.report(LT, "The command 'enablePullToRefresh' can only be called from a WebView.", null);
        }
    }

    public Object setScannerMode_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("barcodeRecognition", String.class);
            put("imageCapturing", String.class);
        }};
    }

    public void setScannerMode(final String cmd, Map<String, Object> parameters, SGWebView initiator) {
        String barcodeModeString = (String) parameters.get("barcodeRecognition");
        String imageCapturingModeString = (String) parameters.get("imageCapturing");

        SGActivityAbstract a = AppActivityHolder.get();
        // The card recognition mode is passed as null at this level; SGCommandHandler_3_0 supplies
        // it.
        a.setScannerModes(barcodeModeString, imageCapturingModeString, null);
    }
}
