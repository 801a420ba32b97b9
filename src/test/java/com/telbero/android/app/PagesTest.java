/*
 * Drives page commands through real collections and checks where pages land and what they load. It
 * covers openPage with URLs, cached pages and previews, showTab with its fade, cleanTab, setPage
 * with expiry and reload, clearCache by key or bucket, and stopMonitoringResources with its
 * timeout. Loaded content is read back from the shadow web views.
 */
package com.telbero.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.telbero.android.lib.view.custom.SGWebView;

import java.time.Duration;

import org.junit.Test;

public class PagesTest extends AppTestBase {

    /**
     * Caches page home with inline HTML, so opening src home loads that content instead of
     * fetching a URL.
     */
    private static final String SET_HOME = "{'c':'setPage','p':{'pageId':'home','content':'<p>home</p>','baseUrl':'https://shop.example/'}}";

    private String loadedData(SGWebView page) {
        // The data of the last loadDataWithBaseURL call, which open uses for cache hits.
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void openPageLoadsAUrlOrACachedPageOnItsTab() {
        // An explicit targetTab puts the page on tab cart, shows that tab and sets the activity
        // title.
        send("{'ver':'3.0','cmds':[{'c':'openPage','p':{'src':'https://shop.example/a','targetTab':'cart','title':'Cart'}}]}");
        assertEquals("https://shop.example/a", shadowOf(top("cart")).getLastLoadedUrl());
        assertEquals("Cart", activity.getTitle().toString());
        assertEquals("cart", activity.tabController.visibleTab);
        assertEquals(View.VISIBLE, activity.tabController.tab("cart").getVisibility());

        // Without targetTab the page goes to the sender's tab, main, and is served from the cache
        // with its base URL.
        send("{'ver':'3.0','cmds':[" + SET_HOME + ",{'c':'openPage','p':{'src':'home'}}]}");
        SGWebView home = top("main");
        assertTrue(home.getCached());
        assertEquals("<p>home</p>", loadedData(home));
        assertEquals("https://shop.example/", shadowOf(home).getLastLoadDataWithBaseURL().baseUrl);

        // Without src the command is rejected and no page is pushed.
        send("{'ver':'3.0','cmds':[{'c':'openPage','p':{'title':'None'}}]}");
        assertTrue(logged("The command 'openPage' is not valid."));
        assertSame(home, top("main"));
    }

    @Test
    public void openPageShowsThePreviewFirstAndCanEmulateABrowser() {
        // emulateBrowser leaves the page without SGAndroid, and the preview URL loads first.
        send("{'ver':'3.0','cmds':[{'c':'openPage','p':{'src':'https://shop.example/b','previewSrc':'https://shop.example/preview',"
                + "'previewParams':{'name':'B'},'navigationBarParams':{'title':'B'},'emulateBrowser':true}}]}");
        SGWebView page = top("main");
        assertEquals("https://shop.example/preview", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(page).getJavascriptInterface("SGAndroid"));

        load(page);
        // When the load finishes, the held events go out in the order openPage queued them, and
        // then nextSrc loads the real page.
        assertEquals("SGEvent.updateNavigationBar({\"title\":\"B\"});SGEvent.updateTemplateContent({\"name\":\"B\"});", script(page));
        assertEquals("https://shop.example/b", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void showTabSwitchesTheVisibleTab() {
        send("{'ver':'3.0','cmds':[{'c':'openPage','p':{'src':'https://a','targetTab':'a'}},{'c':'openPage','p':{'src':'https://b','targetTab':'b'}}]}");
        assertEquals("b", activity.tabController.visibleTab);
        send("{'ver':'3.0','cmds':[{'c':'showTab','p':{'targetTab':'a','transition':'fade','speedFactor':2.0}}]}");
        assertEquals("a", activity.tabController.visibleTab);
        // Speed factor 2.0 halves the 300 ms fade to 150 ms, and the tab shown before is hidden.
        assertEquals(150, shadowOf(activity.tabController.tab("a")).getAnimations().get(0).getDuration());
        assertEquals(View.GONE, activity.tabController.tab("b").getVisibility());

        // Without targetTab, showTab is rejected and the visible tab stays a.
        send("{'ver':'3.0','cmds':[{'c':'showTab','p':{'transition':'fade'}}]}");
        assertTrue(logged("The command 'showTab' is not valid."));
        assertEquals("a", activity.tabController.visibleTab);
    }

    @Test
    public void cleanTabPopsTheTabBackToItsRootPage() {
        String open = "{'c':'openPage','p':{'src':'https://c','targetTab':'c'}}";
        // The first push becomes the root of tab c; cleanTab must leave only that page and destroy
        // the ones above it.
        send("{'ver':'3.0','cmds':[" + open + "," + open + "," + open + "]}");
        SGWebView root = (SGWebView) activity.tabController.tab("c").getChildAt(0);
        SGWebView popped = top("c");
        send("{'ver':'3.0','cmds':[{'c':'cleanTab','p':{'targetTab':'c'}}]}");
        assertEquals(1, activity.tabController.tab("c").getChildCount());
        assertTrue(popped.destroyed);

        // without targetTab: the tab of the page that sends it
        send("{'ver':'3.0','cmds':[" + open + "]}");
        send(top("c"), "{'ver':'3.0','cmds':[{'c':'cleanTab'}]}");
        assertSame(root, top("c"));
    }

    @Test
    public void setPageCachesThePageForMaxAgeAndReloadsOpenPages() {
        send("{'ver':'2.0','cmds':[" + SET_HOME + ",{'c':'openPage','p':{'src':'home','targetTab':'h'}}]}");
        SGWebView page = top("h");
        // cacheOnly true updates the cache but leaves the open page with its old content.
        send("{'ver':'2.0','cmds':[{'c':'setPage','p':{'pageId':'home','content':'v2','baseUrl':'https://s/','cacheOnly':true}}]}");
        assertEquals("<p>home</p>", loadedData(page));
        // cacheOnly false reopens every open page with pageId home, so it now shows v3.
        send("{'ver':'2.0','cmds':[{'c':'setPage','p':{'pageId':'home','content':'v3','baseUrl':'https://s/','maxAge':2.5,'cacheOnly':false}}]}");
        assertEquals("v3", loadedData(page));

        // With maxAge 2.5 the entry is still there after 2.9 s and gone after 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNotNull(activity.pageCache.get("home"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(activity.pageCache.get("home"));

        // Version 1.1 accepts setPage as well.
        send("{'ver':'1.1','cmds':[" + SET_HOME + "]}");
        assertEquals("<p>home</p>", activity.pageCache.get("home").content);
        // Without content, setPage is rejected and nothing is cached under x.
        send("{'ver':'2.0','cmds':[{'c':'setPage','p':{'pageId':'x','baseUrl':'https://s/'}}]}");
        assertTrue(logged("The command 'setPage' is not valid."));
        assertNull(activity.pageCache.get("x"));
    }

    @Test
    public void clearCacheDropsTheEntriesOfTheKeysOrAll() {
        send("{'ver':'2.0','cmds':[" + SET_HOME + ",{'c':'setPage','p':{'pageId':'cart','content':'c','baseUrl':'https://s/','bucket':'shop'}},"
                + "{'c':'setPage','p':{'pageId':'more','content':'m','baseUrl':'https://s/'}}]}");
        // Keys match pageIds: home goes and cart stays.
        send("{'ver':'3.0','cmds':[{'c':'clearCache','p':{'keys':['home']}}]}");
        assertNull(activity.pageCache.get("home"));
        assertNotNull(activity.pageCache.get("cart"));
        // Keys also match buckets: shop drops cart, while more has no bucket and stays.
        send("{'ver':'3.0','cmds':[{'c':'clearCache','p':{'keys':['shop']}}]}");
        assertNull(activity.pageCache.get("cart"));
        assertNotNull(activity.pageCache.get("more"));
        // With no keys at all, every entry goes.
        send("{'ver':'3.0','cmds':[{'c':'clearCache'}]}");
        assertNull(activity.pageCache.get("more"));
    }

    @Test
    public void stopMonitoringResourcesRunsOnCompletionAfterTheTimeout() {
        // Without a timeout, onCompletion runs at once.
        send("{'ver':'3.0','cmds':[{'c':'stopMonitoringResources','p':{'onCompletion':[{'c':'showTab','p':{'targetTab':'now'}}]}}]}");
        assertEquals("now", activity.tabController.visibleTab);
        // Timeout 2 means 2000 ms: nothing has happened at 1900 ms, and the tab has changed by
        // 2100 ms.
        send("{'ver':'3.0','cmds':[{'c':'stopMonitoringResources','p':{'timeout':2,'onCompletion':[{'c':'showTab','p':{'targetTab':'later'}}]}}]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals("now", activity.tabController.visibleTab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("later", activity.tabController.visibleTab);

        // Without onCompletion the command is rejected as not valid, and this is not logged as a
        // failure.
        send("{'ver':'3.0','cmds':[{'c':'stopMonitoringResources','p':{'timeout':1}}]}");
        assertTrue(logged("The command 'stopMonitoringResources' is not valid"));
        assertFalse(logged("failed"));
    }
}
