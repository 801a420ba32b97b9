/*
 * Implements version 1.1 of the web command set. For each command, a `_spec` method returns a map
 * from parameter name to the expected Java class, and the handler of the same name reads those
 * parameters from the map it receives and hands the work to the activity returned by
 * AppActivityHolder.get(). Navigation and clearing commands first record a tracking event through
 * EventFactory and EventTracker unless TrackingFlags.skipTracking is set. Spec keys that start
 * with '+' are looked up without the '+'. Several handlers log a warning and do nothing when a
 * required value is missing.
 */
package com.telbero.android.lib.controller.cmdhandler;

import android.util.Log;

import com.analytics.events.EventTracker;
import com.google.gson.Gson;
import com.telbero.android.app.AppActivityHolder;
import com.telbero.android.lib.tracking.TrackingFlags;
import com.telbero.android.lib.controller.tracking.event.TrackingKeys;
import com.telbero.android.lib.controller.tracking.event.factory.EventFactory;
import com.telbero.android.lib.view.DelayedCommandTimer;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SGCommandHandler_1_1 extends SGCommandHandler_1_0 {

    /**
     * Tag for Log calls. getSimpleName() reports the runtime class, so in an instance of a
     * subclass such as SGCommandHandler_3_0 this tag reads that subclass's name.
     */
    private String LT = getClass().getSimpleName();

    @Override
    public Object clearCache_spec(final String cmd) {
        // clearCache takes a single 'keys' list, which is passed to the activity together with the
        // calling web view.
        return new HashMap<String, Object>() {{
            put("keys", List.class);
        }};
    }

    @Override
    public void clearCache(final String cmd, Map<String, Object> parameters, SGWebView initiator) {
        // keys is not checked for null here; whatever value arrives is both tracked and passed on.
        List<String> keys = (List<String>) parameters.get("keys");
        // Source address of the calling web view, used only for tracking; null when the command
        // did not come from a web view.
        String src = initiator != null ? initiator.getmSrc() : null;

        // tracking --
        if (!TrackingFlags.skipTracking) {
            // The event records which keys were cleared and from which page, before the activity
            // clears anything.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(TrackingKeys.KEYS, keys);
            map.put(TrackingKeys.SOURCE, src);
            EventTracker.track(EventFactory.create(TrackingKeys.CLEAR_CACHE_EVENT, map));
        }
        // -- tracking

        SGActivityAbstract app = AppActivityHolder.get();
        app.clearCache(initiator, keys);
    }

    @Override
    public Object stopMonitoringResources_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("onCompletion", List.class);
            // '+timeout' is read below as 'timeout' and defaults to 0.0 when absent.
            put("+timeout", Double.class);
    }};
    }

    @Override
    public void stopMonitoringResources(final String cmd, Map<String, Object> parameters, SGWebView initiator) {

        List<String> onCompletion = (List<String>) parameters.get("onCompletion");
        Double timeout = 0.0;

        if (parameters.get("timeout") != null) {
            timeout =  (Double) parameters.get("timeout");
        }

        // Only the completion command list is required; without it nothing is stopped.
        if (onCompletion != null) {
            SGActivityAbstract app = AppActivityHolder.get();
            app.stopMonitoringResources(initiator, onCompletion, timeout);
        } else {
            Log.w(LT, "The command 'stopMonitoringResources' is not valid");
        }
    }

    public Object performCommandsAfterDelay_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("cmds", List.class);
            put("delay", Double.class);
        }};
    }

    public void performCommandsAfterDelay(final String cmd, Map<String, Object> parameters, SGWebView initiator) {

        List<String> commands = (List<String>) parameters.get("cmds");
        Double delay = (Double) parameters.get("delay");

        if (commands != null && delay != null) {

            SGActivityAbstract act = AppActivityHolder.get();
            // A delay of exactly zero runs the commands at once, inside this call, with the same
            // initiator.
            if (delay == 0) {
                SGCommandHandler.getInstance().performCommands(commands, initiator);

            } else if (delay > 0) {
                // delay is in seconds, convert to milliseconds
                long countdownInterval = (long) (delay.doubleValue() * 1000);
                // The timer's total length is one millisecond beyond the interval. A delay of 1.5
                // gives an interval of 1500 and a total of 1501. The cast truncates, so 0.0004
                // seconds gives an interval of 0 and a total of 1.
                long millisInFuture = 1L + countdownInterval;
                new DelayedCommandTimer(act, countdownInterval, millisInFuture, commands, initiator).start();
            } else {
                // Negative delays are rejected, and this warning uses the activity's log tag, not
                // LT.
                Log.w(act.logTag, "can not performCommandsAfterDelay() with the given delay: " + delay);
            }
        } else {
            Log.w(LT, "The command 'performCommandsAfterDelay' is not valid.");
        }
    }

    public Object setConnectionLossMonitoringEnabled_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("enabled", Boolean.class);
        }};
    }

    public void setConnectionLossMonitoringEnabled(final String cmd, Map<String, Object> parameters, SGWebView initiator) {
        Log.w(LT, "There is no implementation for command 'setConnectionLossMonitoringEnabled' in this version.");
    }

    public Object terminateApp_spec(final String cmd) {
        return new HashMap<String, Object>() {
        };
    }

    public void terminateApp(final String cmd, Map<String, Object> parameters, SGWebView initiator) {
        Log.w(LT, "There is no implementation for command 'terminateApp' in this version.");
    }

    public Object cleanTab_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("targetTab", String.class);
        }};
    }

    public void cleanTab(final String cmd, Map<String, Object> parameters, SGWebView initiator) {
        // targetTab is not checked for null; it is tracked and passed to the tab controller as
        // given.
        String targetTab = (String) parameters.get("targetTab");
        String src = initiator != null ? initiator.getmSrc() : null;

        // tracking --
        if (!TrackingFlags.skipTracking) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(TrackingKeys.TARGET_TAB, targetTab);
            map.put(TrackingKeys.SOURCE, src);
            EventTracker.track(EventFactory.create(TrackingKeys.CLEAN_TAB_EVENT, map));
        }
        // -- tracking


        SGActivityAbstract app = AppActivityHolder.get();
        // Tab cleaning goes to the activity's tab controller rather than to the activity itself.
        app.tabController.cleanTab(initiator, targetTab);
    }

    @Override
    public Object showTab_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("+targetTab", String.class);
            put("+transition", String.class);
            put("+speedFactor", Double.class);
        }};
    }

    @Override
    public void showTab(final String cmd, Map<String, Object> parameters, SGWebView initiator) {
        String targetTab = (String) parameters.get("targetTab");
        String transition = (String) parameters.get("transition");
        // speedFactor travels on as text: 1.5 becomes "1.5" and 2 becomes "2.0". It stays null
        // when the parameter is absent.
        String speedFactor = null;

        Double sf = (Double) parameters.get("speedFactor");
        if (sf != null) {
            speedFactor = sf.toString();
        }

        // targetTab is listed with '+' in the spec but is required here; transition and
        // speedFactor may be null.
        if (targetTab != null) {
            String src = initiator != null ? initiator.getmSrc() : null;

            // tracking --
            if (!TrackingFlags.skipTracking) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(TrackingKeys.TARGET_TAB, targetTab);
                map.put(TrackingKeys.TRANSITION, transition);
                map.put(TrackingKeys.SOURCE, src);
                EventTracker.track(EventFactory.create(TrackingKeys.SHOW_TAB_EVENT, map));
            }
            // -- tracking


            SGActivityAbstract app = AppActivityHolder.get();
            app.showTab(targetTab, transition, speedFactor);
        } else {
            Log.w(LT, "The command 'showTab' is not valid.");
        }
    }

    @Override
    public Object openPage_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("src", String.class);
            put("+targetTab", String.class);
            put("+title", String.class);
            put("+previewSrc", String.class);
            put("+previewParams", Map.class);
            put("+navigationBarParams", Map.class);
            put("+emulateBrowser", Boolean.class);
            put("+animated", Boolean.class);
        }};
    }

    @Override
    public void openPage(final String cmd, Map<String, Object> parameters, SGWebView initiator) {
        String src = (String) parameters.get("src");
        String targetTab = (String) parameters.get("targetTab");
        String title = (String) parameters.get("title");
        String previewSrc = (String) parameters.get("previewSrc");
        //params not required
        Map pp = (Map) parameters.get("previewParams");
        Map np = (Map) parameters.get("navigationBarParams");
        // emulateBrowser and animated stay false unless a Boolean is supplied.
        boolean emulateBrowser = false;

        boolean animated = false;
        JSONObject previewParams = pp != null ? new JSONObject(pp) : new JSONObject();
        JSONObject navigationBarParams = np != null ? new JSONObject(np) : new JSONObject();

        Boolean emulateBrowserBool = (Boolean) parameters.get("emulateBrowser");
        if (emulateBrowserBool != null) {
            emulateBrowser = emulateBrowserBool.booleanValue();
        }

        Boolean animatedBool = (Boolean) parameters.get("animated");
        if (animatedBool != null) {
            animated = animatedBool.booleanValue();
        }

        // Only src is required; title, previewSrc and targetTab may be null and are passed on as
        // null.
        if (src != null) {
            String s = initiator != null ? initiator.getmSrc() : null;

            // tracking --
            if (!TrackingFlags.skipTracking) {
                // Tracking records the page, its title, the preview, the tab and the source; the
                // parameter maps and the two flags are not tracked.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(TrackingKeys.SRC, src);
                map.put(TrackingKeys.TITLE, title);
                map.put(TrackingKeys.PREVIEW_SRC, previewSrc);
                map.put(TrackingKeys.TARGET_TAB, targetTab);
                map.put(TrackingKeys.SOURCE, s);
                EventTracker.track(EventFactory.create(TrackingKeys.OPEN_PAGE_EVENT, map));
            }
            // -- tracking

            SGActivityAbstract app = AppActivityHolder.get();
            app.openPage(
                    initiator, src, targetTab, title, previewSrc, previewParams, navigationBarParams, emulateBrowser, animated
            );
        } else {
            Log.w(LT, "The command 'openPage' is not valid.");
        }
    }

    public Object setPreferredStatusBarStyle_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("style", String.class);
        }};
    }

    public void setPreferredStatusBarStyle(final String cmd, Map<String, Object> parameters, SGWebView initiator) {
    }

    @Override
    public Object openScanner_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("src", String.class);
            put("+eventParams", Map.class);
            put("+animation", String.class);
            put("+modes", Map.class);
        }};
    }

    @Override
    public void openScanner(final String cmd, Map<String, Object> parameters, SGWebView initiator) {
        String src = (String) parameters.get("src");
        //params not required
        Object ep = parameters.get("eventParams");
        // eventParams is serialised back to a JSON string with Gson, so a map {step=a} becomes
        // {"step":"a"}. It is null when absent.
        String eventParams = ep != null ? ((new Gson()).toJson(ep)) : null;
        String animation = (String) parameters.get("animation");
        Map modes = (Map) parameters.get("modes");

        // Only src is required. The scan is logged through EventFactory.logScanner with the modes
        // and the calling page, and this method does not consult TrackingFlags.skipTracking.
        if (src != null) {
            // Tracking START --
            EventFactory.logScanner(src, modes, initiator != null ? initiator.getmSrc() : null);
            // tracking STOP --

            SGActivityAbstract app = AppActivityHolder.get();
            app.openScanner(src, eventParams, animation, modes);

        } else {
            Log.w(LT, "The command 'openScanner' is not valid.");
        }
    }

    public Object scannerCaptureImage_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("requestId", String.class);
            put("height", Double.class);
            put("width", Double.class);
            put("format", String.class);
        }};
    }

    public void scannerCaptureImage(final String cmd, Map<String, Object> parameters, SGWebView initiator) {
        String requestId = (String) parameters.get("requestId");
        Double heightDouble = (Double) parameters.get("height");
        Double widthDouble = (Double) parameters.get("width");
        String format = (String) parameters.get("format");


        // The command must come from a web view, and requestId, height and width are all required;
        // format may be null. Dimensions are truncated, so a width of 640.9 is passed as 640.
        if (initiator != null && requestId != null && heightDouble != null && widthDouble != null) {
            SGActivityAbstract app = AppActivityHolder.get();
            // Width comes before height in this call, the reverse of the order in which they are
            // read.
            app.captureImage(requestId, widthDouble.intValue(), heightDouble.intValue(), format);

        } else {
            Log.w(LT, "The command 'scannerCaptureImage' is not valid.");
        }
    }
}
