/*
 * Declares the command pairs that every version handler supplies. SGCommandHandler checks that a
 * name_spec method exists, then invokes the command method with the command name, its parameters
 * and the initiating page. setPage is the only command with a body here, and subclasses inherit it
 * unless they override it.
 */
package com.telbero.android.lib.controller.cmdhandler;

import android.util.Log;

import com.telbero.android.app.AppActivityHolder;
import com.telbero.android.lib.controller.tracking.event.factory.EventFactory;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Command API 1.0, the base of the later versions: the commands they all override, and setPage
 * in its 1.0 form, which stores the page with no bucket and always reloads open pages showing it.
 */
public abstract class SGCommandHandler_1_0 {

    private String LT = getClass().getSimpleName();

    public abstract Object clearCache_spec(final String cmd);

    public abstract void clearCache(final String cmd, Map<String, Object> parameters, SGWebView initiator);

    public abstract Object stopMonitoringResources_spec(final String cmd);

    public abstract void stopMonitoringResources(final String cmd, Map<String, Object> parameters, SGWebView initiator);

    public abstract Object showTab_spec(final String cmd);

    public abstract void showTab(final String cmd, Map<String, Object> parameters, SGWebView initiator);

    public abstract Object openPage_spec(final String cmd);

    public abstract void openPage(final String cmd, Map<String, Object> parameters, SGWebView initiator);

    public abstract Object openScanner_spec(final String cmd);

    public abstract void openScanner(final String cmd, Map<String, Object> parameters, SGWebView initiator);

    public Object setPage_spec(final String cmd) {
        // The map pairs each parameter name with its expected type. The dispatcher only checks
        // that this method exists and never reads the map.
        return new HashMap<String, Object>() {{
            put("pageId", String.class);
            put("content", String.class);
            put("baseUrl", String.class);
            put("+maxAge", Double.class);
        }};
    }

    public void setPage(final String cmd, Map<String, Object> parameters, SGWebView initiator) {
        String pageId = (String) parameters.get("pageId");
        String content = (String) parameters.get("content");
        String baseUrl = (String) parameters.get("baseUrl");
        // maxAge in seconds, truncated; absent means no limit.
        Double maxAge = (Double) parameters.get("maxAge");

        // All three strings are required. If any is missing, both tracking and storing are skipped
        // and only a warning is logged. A value of another type fails the cast above, and the
        // dispatcher reports it.
        if (pageId != null && content != null && baseUrl != null) {
            // The tracked maxAge is the raw Double, so 12.9 is logged as 12.9 while the stored
            // value becomes 12. Without an initiator the source is null.
            EventFactory.logSetPage(pageId, baseUrl, maxAge, initiator != null ? initiator.getmSrc() : null);
            AppActivityHolder.get().setPage(pageId, baseUrl, content, null, maxAge != null ? maxAge.longValue() : 0, false);
        } else {
            Log.w(LT, "The command 'setPage' is not valid.");
        }
    }
}
