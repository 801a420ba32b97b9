/*
 * Covers the commands that boot the app, answer deep links, vibrate and toggle pull to refresh. It
 * sends collections from the main page and checks the controller's state, the preferences, the
 * tabs and the log.
 */
package com.telbero.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.telbero.android.lib.controller.boot.BootAppState;
import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.controller.deeplink.DeepLinkState;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

import java.util.Map;

import org.junit.Test;

public class BootAndDeepLinkTest extends AppTestBase {

    @Test
    public void firstBootAppRunsAndCachesItsCommands() {
        // On first boot the commands run at once and are stored under the identifier in the cache
        // preferences, rewritten as a version 3.0 collection.
        send("{'ver':'2.0','cmds':[{'c':'bootApp','p':{'identifier':'boot1','cmds':[{'c':'showTab','p':{'targetTab':'home'}}]}}]}");
        BootAppState state = activity.controller.getBootAppState();
        assertTrue(state.booted);
        assertFalse(state.pending);
        assertEquals("home", activity.tabController.visibleTab);
        String cached = activity.getSharedPreferences("cache", Context.MODE_PRIVATE).getString("boot1", null);
        // Compared as parsed maps, so key order and spacing in the stored JSON do not matter.
        assertEquals(new Gson().fromJson("{'ver':'3.0','cmds':[{'c':'showTab','p':{'targetTab':'home'}}]}", Map.class),
                new Gson().fromJson(cached, Map.class));
    }

    @Test
    public void laterBootAppResetsTheAppBeforeItsCommandsRun() {
        // This first boot caches page p, which the later boot must drop.
        send("{'ver':'2.0','cmds':[{'c':'bootApp','p':{'cmds':[{'c':'setPage','p':{'pageId':'p','content':'c','baseUrl':'https://s/'}}]}}]}");
        SGWebView oldStart = top("main");
        // A nonzero serial lets the test see the reset to -1.
        activity.controller.deepLinkState.lastReceivedSerial = 5;
        send("{'ver':'2.0','cmds':[{'c':'bootApp','p':{'identifier':'b2','cmds':[{'c':'openPage','p':{'src':'https://x','targetTab':'x'}}]}}]}");

        SGInterjectionOverlay overlay = activity.interjectionOverlay;
        // The overlay keeps the loading text but ends hidden once the reset and the new commands
        // are done.
        assertEquals(activity.getString(R.string.bootAppDataIsLoading), overlay.getText().toString());
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(oldStart.destroyed);
        assertNull(activity.pageCache.get("p"));
        assertEquals(-1, activity.controller.deepLinkState.lastReceivedSerial);
        assertTrue(activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("shadowModeRecording", false));
        assertEquals("x", activity.tabController.visibleTab);

        // The reset puts a new start page at the root of the main tab in place of the destroyed
        // one.
        SGWebView newStart = (SGWebView) activity.tabController.tab("main").getChildAt(0);
        assertNotSame(oldStart, newStart);
        assertEquals(activity.getStartUrl(), shadowOf(newStart).getLastLoadedUrl());
        load(newStart);
        // Once the new page loads, its buffered appearance events go out last, marked as not
        // caused by the user.
        assertTrue(script(newStart).endsWith("SGEvent.viewWillAppear({\"animated\":false,\"nonUserInteractionViewChange\":true});"
                + "SGEvent.viewDidAppear({\"animated\":false,\"nonUserInteractionViewChange\":true});"));
    }

    @Test
    public void deepLinkResponseRecordsTheSerialAndRunsItsCommands() {
        DeepLinkState deepLink = activity.controller.deepLinkState;
        // Serial 3.0 arrives as a double from Gson and is stored as 3; the commands then switch to
        // tab dl.
        send("{'ver':'1.2','cmds':[{'c':'deepLinkResponse','p':{'cmds':[{'c':'showTab','p':{'targetTab':'dl'}}],'linkSerial':3.0}}]}");
        assertEquals(3, deepLink.lastReceivedSerial);
        assertEquals("dl", activity.tabController.visibleTab);

        // Without linkSerial the command is rejected as not valid and its commands never run, so
        // the tab stays dl.
        send("{'ver':'1.2','cmds':[{'c':'deepLinkResponse','p':{'cmds':[{'c':'showTab','p':{'targetTab':'other'}}]}}]}");
        assertTrue(logged("The command 'deepLinkResponse' is not valid."));
        assertEquals("dl", activity.tabController.visibleTab);
    }

    @Test
    public void deepLinkResponseFinishedHidesTheOverlayForTheLastSerial() {
        activity.interjectionOverlay.show();
        activity.controller.deepLinkState.lastReceivedSerial = 3;
        // Serial 2 is not the last received 3, so the overlay stays visible; only the matching
        // serial hides it and resets the serial to -1.
        send("{'ver':'1.2','cmds':[{'c':'deepLinkResponseFinished','p':{'linkSerial':2.0}}]}");
        assertEquals(View.VISIBLE, activity.interjectionOverlay.getVisibility());
        send("{'ver':'1.2','cmds':[{'c':'deepLinkResponseFinished','p':{'linkSerial':3.0}}]}");
        assertEquals(View.GONE, activity.interjectionOverlay.getVisibility());
        assertEquals(-1, activity.controller.deepLinkState.lastReceivedSerial);
    }

    @Test
    public void vibrateStyles() {
        String[] styles = {"once", "twice", "thrice", "loud"};
        // Each pattern starts with a 0 ms wait and then alternates 400 ms on and off; loud gets
        // the same single pulse as once.
        long[][] patterns = {{0, 400}, {0, 400, 400, 400}, {0, 400, 400, 400, 400, 400}, {0, 400}};
        for (int i = 0; i < styles.length; i++) {
            send("{'ver':'2.0','cmds':[{'c':'vibrate','p':{'style':'" + styles[i] + "'}}]}");
            assertArrayEquals(patterns[i], shadowOf(activity.controller.vibratorHolder.vibrator).getPattern());
        }
    }

    private void pullDown(SGWebView page) {
        long now = SystemClock.uptimeMillis();
        // A press at y 10 and a release at y 400 make a 390 px pull while the page is at the top.
        page.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        page.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void enablePullToRefreshLetsAPullAtTheTopReloadThePage() {
        SGWebView page = top("main");
        send("{'ver':'2.0','cmds':[{'c':'enablePullToRefresh','p':{'enabled':true}}]}");
        pullDown(page);
        assertEquals(1, shadowOf(page).getReloadInvocations());
        send("{'ver':'2.0','cmds':[{'c':'enablePullToRefresh','p':{'enabled':false}}]}");
        // After disabling, the same pull leaves the reload count at 1.
        pullDown(page);
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // A null initiator has no page to change, so the handler logs an error instead.
        SGCommandHandler.getInstance().performCommandsFromCommandCollection(new Gson().fromJson(
                "{'ver':'2.0','cmds':[{'c':'enablePullToRefresh','p':{'enabled':true}}]}", Map.class), null);
        assertTrue(logged("The command 'enablePullToRefresh' can only be called from a WebView."));
    }
}
