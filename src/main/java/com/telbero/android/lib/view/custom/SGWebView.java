/*
 * Wraps each page of the web app in a WebView that joins the controller's page list on creation
 * and leaves it on destroy, so the activity can find open pages by identifier. open chooses
 * between a cached page and a plain URL load. The client switches the event bridge into buffering
 * when a load starts and flushes it with the page context when the load finishes, then follows
 * nextSrc if a preview was shown. Commands from page scripts arrive through CommandInterface and
 * go to the shared command handler on the UI thread.
 */
package com.telbero.android.lib.view.custom;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.controller.webview.events.WebViewEventBridge;
import com.telbero.android.lib.core.cache.PageCache;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.util.Map;

/**
 * A web view that shows a page of the web app. Pages send command collections through the
 * JavaScript interface SGAndroid and get events through the view's {@link WebViewEventBridge},
 * which holds them while a page loads.
 */
public class SGWebView extends WebView {

    /**
     * How far, in pixels, a pull down at the top of the page must go to reload it.
     */
    private static final float PULL_DISTANCE = 150;

    /**
     * Shared by all instances and incremented before use, so identifiers count up from 1 across
     * types: a first content page is content-1, and a scanner page made next is scanner-2.
     */
    private static int count;

    private final SGActivityAbstract activity;

    private final String webViewType;

    private final String navigationStackTarget;

    private final String webViewIdentifier;

    private final String mSrc;

    private String baseUrl;

    /**
     * True when the last open call was served from the page cache.
     */
    private boolean cached;

    private boolean pullToRefresh;

    private float pullStartY;

    /**
     * The page to load once the loading one (a preview) has finished, or null.
     */
    public String nextSrc;

    public boolean destroyed;

    public final WebViewEventBridge bridge = new WebViewEventBridge(this);

    /**
     * @param type "content" or "scanner".
     * @param tab the tab whose stack holds the page, null for none.
     * @param commandInterface whether the page may send commands.
     */
    public SGWebView(SGActivityAbstract activity, String type, String src, String tab, boolean commandInterface) {
        super(activity);
        this.activity = activity;
        webViewType = type;
        mSrc = src;
        navigationStackTarget = tab;
        webViewIdentifier = type + "-" + ++count;
        getSettings().setJavaScriptEnabled(true);
        if (commandInterface) {
            addJavascriptInterface(new CommandInterface(), "SGAndroid");
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                bridge.enableBuffering();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                bridge.sendPageContext();
                // nextSrc is cleared before open so that the second load's finish does not load it
                // again.
                if (nextSrc != null) {
                    String src = nextSrc;
                    nextSrc = null;
                    open(src);
                }
            }
        });
        // Requires activity.controller to be set already; the activity creates it before any page.
        activity.controller.pages.add(this);
    }

    /**
     * Loads src: the content of the page-cache entry of that pageId while it is fresh, else the URL.
     */
    public void open(String src) {
        PageCache.Page page = activity.pageCache.get(src);
        // On a miss, src itself is loaded as a URL and becomes the base URL.
        cached = page != null;
        if (cached) {
            baseUrl = page.baseUrl;
            loadDataWithBaseURL(page.baseUrl, page.content, "text/html", "utf-8", null);
        } else {
            baseUrl = src;
            loadUrl(src);
        }
    }

    public void updatePullToRefresh(boolean enabled) {
        pullToRefresh = enabled;
    }

    /**
     * With pull to refresh enabled, a pull down that starts at the top of the page reloads it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press below the top records NaN, and since any comparison with NaN is false, such
            // a gesture never reloads.
            pullStartY = getScrollY() == 0 ? event.getY() : Float.NaN;
        } else if (event.getAction() == MotionEvent.ACTION_UP && pullToRefresh && event.getY() - pullStartY > PULL_DISTANCE) {
            reload();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void destroy() {
        destroyed = true;
        // Once out of the list, setPage no longer reopens this page.
        activity.controller.pages.remove(this);
        super.destroy();
    }

    public String getmSrc() {
        return mSrc;
    }

    public String getWebViewType() {
        return webViewType;
    }

    public boolean getCached() {
        return cached;
    }

    /**
     * @return the pageId of a cached page, else its src; both are the src it was opened with.
     */
    public String getPageIdentifier() {
        return mSrc;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * @return null: only menu pages have an identifier, and this app opens none.
     */
    public String getIdentifier() {
        return null;
    }

    public String getNavigationStackTarget() {
        return navigationStackTarget;
    }

    public String getWebViewIdentifier() {
        return webViewIdentifier;
    }

    /**
     * The JavaScript interface SGAndroid.
     */
    public final class CommandInterface {

        /**
         * Performs a command collection {"ver":..., "cmds":[...]} on the UI thread.
         */
        @JavascriptInterface
        public void performCommands(String json) {
            // Parsing happens on the calling thread; Gson stores JSON numbers in the Map as Double
            // values.
            final Map<String, Object> collection = new Gson().fromJson(json, Map.class);
            // JavaScript interface calls do not arrive on the UI thread, so the handler call is
            // posted there, with this page as the initiator.
            activity.runOnUiThread(() -> SGCommandHandler.getInstance()
                    .performCommandsFromCommandCollection(collection, SGWebView.this));
        }
    }
}
