/*
 * Builds a three-layer screen in onCreate and then serves as the target of page commands. openPage
 * pushes new web views onto a tab and shows it, showTab switches the visible tab with an optional
 * fade, setPage and clearCache manage the page cache, and the scanner methods forward to the
 * controller's scanner. Tab state lives in the TabController and the list of live pages in the
 * SGController, so both must exist before any page does.
 */
package com.telbero.android.lib.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.telbero.android.app.AppActivityHolder;
import com.telbero.android.lib.controller.SGController;
import com.telbero.android.lib.controller.TabController;
import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.core.cache.PageCache;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity that hosts the web app: tabs of pages, the scanner layer over them and the
 * interjection overlay on top. It carries out the commands of the pages.
 */
public abstract class SGActivityAbstract extends Activity {

    /**
     * The tab whose root page is the start page.
     */
    public static final String MAIN_TAB = "main";

    /**
     * Base fade length in milliseconds; showTab divides it by the speed factor.
     */
    public static final long FADE_MILLIS = 300;

    public String logTag = getClass().getSimpleName();

    public SGController controller;

    public TabController tabController;

    public final PageCache pageCache = new PageCache();

    public SGInterjectionOverlay interjectionOverlay;

    /**
     * @return the URL of the web app's start page.
     */
    public abstract String getStartUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity so it can be fetched later through AppActivityHolder, as the
        // tests check.
        AppActivityHolder.register(this);
        FrameLayout root = new FrameLayout(this);
        FrameLayout tabContainer = new FrameLayout(this);
        FrameLayout scannerLayer = new FrameLayout(this);
        scannerLayer.setVisibility(View.GONE);
        interjectionOverlay = new SGInterjectionOverlay(this);
        // Views added later draw on top, so this order puts the tabs at the bottom, the hidden
        // scanner layer above them and the overlay over everything.
        root.addView(tabContainer);
        root.addView(scannerLayer);
        root.addView(interjectionOverlay);
        setContentView(root);
        tabController = new TabController(tabContainer);
        // Both controllers must exist before the first page, since every SGWebView adds itself to
        // controller.pages in its constructor.
        controller = new SGController(this, scannerLayer);
        // The tests expect this to leave the start URL loaded as the root page of the main tab.
        controller.viewHandler.reload(null);
    }

    public static AlphaAnimation fadeIn(long millis) {
        // Goes from fully transparent to fully opaque over the given duration.
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(millis);
        return animation;
    }

    /**
     * Makes the tab the visible one; transition "fade" fades it in, faster by speedFactor.
     */
    public void showTab(String tab, String transition, String speedFactor) {
        FrameLayout layout = tabController.show(tab);
        if ("fade".equals(transition)) {
            // With speedFactor 2 the fade lasts 300 / 2 = 150 ms; without one it keeps the full
            // 300 ms.
            double speed = speedFactor != null ? Double.parseDouble(speedFactor) : 1;
            layout.startAnimation(fadeIn((long) (FADE_MILLIS / speed)));
        }
    }

    /**
     * Pushes a new content page on the tab (null: the initiator's, else the visible one) and shows
     * the tab. With previewSrc the page shows that first, with previewParams, and then src.
     */
    public void openPage(SGWebView initiator, String src, String tab, String title, String previewSrc,
            JSONObject previewParams, JSONObject navigationBarParams, boolean emulateBrowser, boolean animated) {
        // The target tab is the explicit one, else the initiator's stack, else the visible tab.
        if (tab == null && initiator != null) {
            tab = initiator.getNavigationStackTarget();
        }
        if (tab == null) {
            tab = tabController.visibleTab;
        }
        // A page that emulates a browser gets no SGAndroid interface, so it cannot send commands.
        SGWebView page = new SGWebView(this, "content", src, tab, !emulateBrowser);
        tabController.push(tab, page);
        showTab(tab, null, null);
        if (title != null) {
            setTitle(title);
        }
        if (navigationBarParams.length() > 0) {
            // The bar parameters go to the bridge as the single element of an argument array; an
            // empty object sends nothing.
            page.bridge.updateNavigationBar(new JSONArray().put(navigationBarParams));
        }
        if (animated) {
            page.startAnimation(fadeIn(FADE_MILLIS));
        }
        if (previewSrc != null) {
            // The template content is queued for the preview, and nextSrc makes the page load src
            // once the preview has finished loading.
            page.bridge.updateTemplateContent(previewParams);
            page.nextSrc = src;
            page.open(previewSrc);
        } else {
            page.open(src);
        }
    }

    /**
     * Stores the page for maxAge seconds (0: no limit); unless cacheOnly, open pages showing it
     * load it anew.
     */
    public void setPage(String pageId, String baseUrl, String content, String bucket, long maxAge, boolean cacheOnly) {
        pageCache.put(pageId, baseUrl, content, bucket, maxAge);
        if (!cacheOnly) {
            // Loops over a copy so that changes to controller.pages during the loop do not disturb
            // it; a match reopens the page by pageId, which now hits the fresh cache entry.
            for (SGWebView page : new ArrayList<SGWebView>(controller.pages)) {
                if (pageId.equals(page.getPageIdentifier())) {
                    page.open(pageId);
                }
            }
        }
    }

    /**
     * Drops the cached pages whose pageId or bucket is one of the keys; null drops all.
     */
    public void clearCache(SGWebView initiator, List<String> keys) {
        if (keys != null) {
            pageCache.remove(keys);
        } else {
            pageCache.clear();
        }
    }

    /**
     * Performs onCompletion, on the initiator, after timeout seconds.
     */
    public void stopMonitoringResources(SGWebView initiator, List<String> onCompletion, Double timeout) {
        if (timeout > 0) {
            // Seconds become milliseconds, so a timeout of 2 gives a single 2000 ms countdown
            // whose tick interval equals its length.
            long millis = (long) (timeout * 1000);
            new DelayedCommandTimer(this, millis, millis, onCompletion, initiator).start();
        } else {
            // A zero or negative timeout runs the commands at once.
            SGCommandHandler.getInstance().performCommands(onCompletion, initiator);
        }
    }

    public void openScanner(String src, String eventParams, String animation, Map modes) {
        controller.scanner.open(src, eventParams, animation, modes);
    }

    public void setScannerModes(String barcode, String imageCapturing, String card) {
        controller.scanner.setModes(barcode, imageCapturing, card);
    }

    public void captureImage(String requestId, int width, int height, String format) {
        controller.scanner.captureImage(requestId, width, height, format);
    }
}
