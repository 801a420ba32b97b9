/*
 * Each test gets a freshly set-up AppActivity through Robolectric. The helpers reach the top page
 * of a tab, send collections through a page's SGAndroid interface, drive the load callbacks by
 * hand, and read the last evaluated script and the log.
 */
package com.telbero.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebViewClient;

import com.telbero.android.lib.view.custom.SGWebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app and plays the parts of the web engine and of the pages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AppActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    protected SGWebView top(String tab) {
        return activity.tabController.top(tab);
    }

    /**
     * Sends a command collection (with ' for ") from the page, as its script would.
     */
    protected static void send(SGWebView page, String json) {
        ((SGWebView.CommandInterface) shadowOf(page).getJavascriptInterface("SGAndroid"))
                .performCommands(json.replace('\'', '"'));
        // Runs anything the commands posted to the main looper, so their effects are in place when
        // send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void send(String json) {
        send(top("main"), json);
    }

    /**
     * Lets the page finish loading, so its buffered events go out.
     */
    protected static void load(SGWebView page) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Calling the client directly switches buffering on and then flushes the page context and
        // held events, as a real load would.
        client.onPageStarted(page, page.getmSrc(), null);
        client.onPageFinished(page, page.getmSrc());
    }

    protected static String script(SGWebView page) {
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    protected static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }
}
