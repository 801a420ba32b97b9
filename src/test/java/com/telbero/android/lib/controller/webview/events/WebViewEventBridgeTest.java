/*
 * Checks the JavaScript that WebViewEventBridge produces for each event sent to a page, reading
 * the result back as the page's last evaluated script. Most tests first open the cached page home
 * on tab shop and load it, because the bridge holds events until the page has loaded and its page
 * context has been sent. eventsWaitUntilThePageContextIsSent covers that holding, and also what
 * happens once the page or the activity is gone. Each event becomes SGEvent.name(args); with JSON
 * arguments, and the expected strings show the exact number formats and escaping.
 */
package com.telbero.android.lib.controller.webview.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.telbero.android.app.AppTestBase;
import com.telbero.android.lib.controller.scanner.card.CardScanResult;
import com.telbero.android.lib.view.custom.SGWebView;

import io.card.payment.CreditCard;
import io.card.payment.DetectionInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class WebViewEventBridgeTest extends AppTestBase {

    private SGWebView page;

    private WebViewEventBridge bridge;

    /**
     * Opens a page on tab shop that shows the cached page "home".
     */
    private void openHome() {
        // setPage stores the content under pageId home, and openPage with src home shows it; the
        // page context later reports the page as cached with src sgapi:home.
        send("{'ver':'3.0','cmds':[{'c':'setPage','p':{'pageId':'home','content':'<p>home</p>','baseUrl':'https://shop.example/'}},"
                + "{'c':'openPage','p':{'src':'home','targetTab':'shop'}}]}");
        page = top("shop");
        bridge = page.bridge;
    }

    /**
     * A loaded page, on which events are evaluated at once.
     */
    private void loadedPage() {
        openHome();
        load(page);
    }

    private void assertEvent(String expected) {
        assertEquals("SGEvent." + expected + ";", script(page));
    }

    @Test
    public void eventsWaitUntilThePageContextIsSent() {
        openHome();
        bridge.beginPageProgress();
        bridge.notifySplashScreenDidFinish();
        // Before the page loads, nothing is evaluated; both events are held.
        assertNull(script(page));

        load(page);
        // Loading first logs the page context: type content, cached, the sgapi source, the base
        // URL with escaped slashes, and the tab.
        assertTrue(logged("pageContext____[{\"type\":\"content\",\"cached\":true,\"src\":\"sgapi:home\","
                + "\"baseUrl\":\"https:\\/\\/shop.example\\/\",\"tab\":\"shop\"}]"));
        // The held events then run in the order they were sent, joined into one script.
        assertEquals("SGEvent.beginPageProgress();SGEvent.splashScreenDidFinish();", script(page));
        bridge.endPageProgress();
        assertEvent("endPageProgress()");

        // After destroy a new event is not evaluated, so the last script stays endPageProgress.
        page.destroy();
        bridge.beginPageProgress();
        assertEvent("endPageProgress()");
        SGWebView start = top("main");
        load(start);
        // Even after the activity finishes, an event on the start page evaluates a script that
        // begins with the page context.
        activity.finish();
        start.bridge.beginPageProgress();
        assertTrue(script(start).startsWith("SGEvent.pageContext("));
    }

    @Test
    public void viewLifecycleEvents() {
        loadedPage();
        bridge.notifyViewWillAppear(true, false);
        assertEvent("viewWillAppear({\"animated\":true,\"nonUserInteractionViewChange\":false})");
        bridge.notifyViewDidAppear(false, true);
        assertEvent("viewDidAppear({\"animated\":false,\"nonUserInteractionViewChange\":true})");
        bridge.notifyViewWillDisappear(true, true);
        assertEvent("viewWillDisappear({\"animated\":true,\"nonUserInteractionViewChange\":true})");
        bridge.notifyViewDidDisappear(false, false);
        assertEvent("viewDidDisappear({\"animated\":false,\"nonUserInteractionViewChange\":false})");
    }

    @Test
    public void dataNavigationAndTemplateEvents() throws Exception {
        loadedPage();
        // String arguments are JSON-quoted, so the JSON payload is escaped inside a string, while
        // null stays a bare literal.
        bridge.sendDataResponse("cart", 7, null, "{\"n\":1}");
        assertEvent("dataResponse(\"cart\",7,null,\"{\\\"n\\\":1}\")");
        // The array's elements become separate arguments: an object and the number 2.
        bridge.updateNavigationBar(new org.json.JSONArray("[{\"title\":\"Cart\"},2]"));
        assertEvent("updateNavigationBar({\"title\":\"Cart\"},2)");
        bridge.updateTemplateContent(new JSONObject("{\"name\":\"B\"}"));
        assertEvent("updateTemplateContent({\"name\":\"B\"})");
        bridge.sendJsonEvent(new JSONObject("{\"k\":\"v\"}"));
        assertEvent("jsonEvent({\"k\":\"v\"})");
    }

    @Test
    public void pageInsetsAndLocationEvents() {
        loadedPage();
        // Only top and bottom are given; left, right and the trailing argument come out as 0.
        bridge.sendPageInsetsChanged(20, 48);
        assertEvent("pageInsetsChanged({\"top\":20,\"bottom\":48,\"left\":0,\"right\":0},0)");
        // The float accuracy 10f is written as 10; with false as the first argument the event is
        // sent with no argument.
        bridge.setLocation(true, 8.5, 47.25, 10f);
        assertEvent("setLocation({\"longitude\":8.5,\"latitude\":47.25,\"accuracy\":10})");
        bridge.setLocation(false, 8.5, 47.25, 10f);
        assertEvent("setLocation()");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void scannerEvents() {
        loadedPage();
        bridge.scannerDidScan("QR_CODE", "hello");
        assertEvent("scannerDidScan({\"format\":\"QR_CODE\",\"code\":\"hello\"})");
        bridge.scannerDidCaptureImage("r1", "aW1n", "png");
        assertEvent("scannerDidCaptureImage({\"requestId\":\"r1\",\"imageData\":\"aW1n\",\"format\":\"png\"})");
        // The card event adds the brand from CardType (4111... starts with 4, so visa) and the
        // redacted number from CreditCard, and passes the image size through as given.
        bridge.scannerDidScanCard(new CardScanResult(new CreditCard("4111111111111111", 12, 2030)), "aW1n", 300, 200);
        assertEvent("scannerDidScanCard({\"cardNumber\":\"4111111111111111\",\"redactedCardNumber\":\"************1111\","
                + "\"expiryMonth\":12,\"expiryYear\":2030,\"cardImage\":\"aW1n\",\"cardtype\":\"visa\","
                + "\"cardImageSize\":{\"width\":300,\"height\":200}})");

        DetectionInfo info = new DetectionInfo();
        info.topEdge = info.bottomEdge = info.leftEdge = info.rightEdge = true;
        // Under xhdpi (density 2) the pixel rect is divided by 2: left 10 and top 20 become x 5
        // and y 10, and 100x60 becomes width 50 and height 30.
        bridge.scannerDidChangeCardGuide(new Rect(10, 20, 110, 80), info);
        assertEvent("scannerDidChangeCardGuide({\"guideFrame\":{\"x\":5,\"y\":10,\"width\":50,\"height\":30},"
                + "\"foundEdges\":{\"top\":true,\"left\":true,\"bottom\":true,\"right\":true},\"startsRotating\":false,"
                + "\"detectedCard\":true,\"recommendedShowingInstructions\":false})");
        // With no edges found, detectedCard is false and recommendedShowingInstructions is true,
        // the opposite of the case where all four edges are found.
        bridge.scannerDidChangeCardGuide(new Rect(10, 20, 110, 80), new DetectionInfo());
        assertTrue(script(page).endsWith("\"detectedCard\":false,\"recommendedShowingInstructions\":true});"));
    }

    @Test
    public void splashAndPageProgressEvents() {
        loadedPage();
        bridge.setSplashScreenProgressOffset(12);
        assertEvent("setSplashScreenProgressOffset(12)");
        bridge.updatePageProgress(0.5f);
        assertEvent("updatePageProgress(0.5)");
        // NaN progress is sent with no argument.
        bridge.updatePageProgress(Float.NaN);
        assertEvent("updatePageProgress()");
        // The null first argument does not appear in the JSON, and the URL's slashes are escaped
        // as in JSONObject output.
        bridge.updatePageProgressInfo(null, "https://shop.example/", true, false, 3);
        assertEvent("updatePageProgressInfo({\"url\":\"https:\\/\\/shop.example\\/\",\"isSecure\":true,\"isTrusted\":false,\"historySize\":3})");
    }

    @Test
    public void creditCardScannerNotSupportedBypassesBuffering() {
        openHome();
        // On a page that has not loaded, this notice is still evaluated at once and as a bare
        // string, unlike the held SGEvent calls.
        bridge.notifyCreditCardScannerNotSupported();
        assertEquals("creditCardScannerIsNotSupported", script(page));
    }
}
