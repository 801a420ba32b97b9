/*
 * Turns native notifications into named JavaScript events for one web view, packing each payload
 * into a JSON array of positional arguments. Every typed notify or scanner method builds its
 * arguments and passes them to sendEvent, which wraps them in a WebViewEvent and hands it to
 * dispatchEvent. While buffering is on, events wait in pendingEvents. sendPageContext switches
 * buffering off, sends the page context directly and then replays the queue as one script;
 * enableBuffering turns queuing back on. All scripts run through evaluateScript, which posts them
 * to the UI thread and drops them if the activity is finishing or the view is destroyed.
 */
package com.telbero.android.lib.controller.webview.events;

import android.graphics.Rect;

import com.telbero.android.app.AppActivityHolder;
import com.telbero.android.lib.controller.constants.WebViewEventNames;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.controller.scanner.card.CardScanResult;
import com.telbero.android.lib.model.WebViewEvent;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.ArrayList;
import java.util.List;

import io.card.payment.CardType;
import io.card.payment.DetectionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge is an implementation layer for {@link WebViewEventListener}. It
 * manges sending and buffering JavaScript events.
 */
public final class WebViewEventBridge implements WebViewEventListener
{

    /**
     * Queue of events held while buffering is on; flushPendingEvents replays them in insertion
     * order and then clears it.
     */
    private List<WebViewEvent> pendingEvents;

    private String tag = getClass().getSimpleName();

    /**
     * Starts true, so every event sent before the first sendPageContext call is queued rather than
     * run on a page that may not be ready.
     */
    private boolean buffering = true;

    /**
     * Target view; its type, identifiers, cache state and destroyed flag drive sendPageContext and
     * evaluateScript.
     */
    SGWebView webView;

    /**
     * @param webView
     *            The webview onto which events are send.
     */
    public WebViewEventBridge(SGWebView webView)
    {
        this.webView = webView;
        this.pendingEvents = new ArrayList<WebViewEvent>();
    }

    @Override
    public final void sendEvent(String eventName, JSONArray parameters)
    {
        // Every typed notification ends here, so the buffering decision in dispatchEvent applies
        // to all of them alike.
        this.dispatchEvent(new WebViewEvent(eventName, parameters));
    }

    /**
     * @see WebViewEventListener#notifyViewWillAppear(boolean, boolean)
     */
    @Override
    public final void notifyViewWillAppear(boolean animated, boolean nonUserInteractionViewChange)
    {
        // The four view lifecycle methods share one payload shape, a single object such as
        // [{"animated":true,"nonUserInteractionViewChange":false}]; only the event name differs
        // between them.
        JSONObject jsonData = new JSONObject();
        JSONArray jsonArguments = new JSONArray();
        try
        {
            jsonData.put("animated", animated);
            jsonData.put("nonUserInteractionViewChange", nonUserInteractionViewChange);
            jsonArguments.put(jsonData);
        }
        catch (JSONException e)
        {
            // If a put fails the event is still sent, carrying whatever was added before the
            // failure.
            e.printStackTrace();
        }
        this.sendEvent("viewWillAppear", jsonArguments);
    }

    @Override
    public final void notifyViewDidAppear(boolean animated, boolean nonUserInteractionViewChange)
    {
        JSONObject jsonData = new JSONObject();
        JSONArray jsonArguments = new JSONArray();
        try
        {
            jsonData.put("animated", animated);
            jsonData.put("nonUserInteractionViewChange", nonUserInteractionViewChange);
            jsonArguments.put(jsonData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        this.sendEvent("viewDidAppear", jsonArguments);
    }

    @Override
    public final void notifyViewWillDisappear(boolean animated, boolean nonUserInteractionViewChange)
    {
        JSONObject jsonData = new JSONObject();
        JSONArray jsonArguments = new JSONArray();
        try
        {
            jsonData.put("animated", animated);
            jsonData.put("nonUserInteractionViewChange", nonUserInteractionViewChange);
            jsonArguments.put(jsonData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        this.sendEvent("viewWillDisappear", jsonArguments);
    }

    @Override
    public final void notifyViewDidDisappear(boolean animated, boolean nonUserInteractionViewChange)
    {
        JSONObject jsonData = new JSONObject();
        JSONArray jsonArguments = new JSONArray();
        try
        {
            jsonData.put("animated", animated);
            jsonData.put("nonUserInteractionViewChange", nonUserInteractionViewChange);
            jsonArguments.put(jsonData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        this.sendEvent("viewDidDisappear", jsonArguments);
    }

    /**
     * @see WebViewEventListener#sendDataResponse(String, int, String, String)
     */
    @Override
    public final void sendDataResponse(String type, int messageID, String error, String result)
    {
        // Arguments are positional, so the page receives (type, messageID, error, result) in
        // exactly this order; reordering these puts changes what each argument means on the
        // JavaScript side.
        JSONArray arguments = new JSONArray();
        arguments.put(type);
        arguments.put(messageID);
        arguments.put(error);
        arguments.put(result);
        this.sendEvent("dataResponse", arguments);
    }

    /**
     * @see WebViewEventListener#updateNavigationBar(JSONArray)
     */
    @Override
    public final void updateNavigationBar(JSONArray navigationData)
    {
        // The caller's array is used as the argument list itself, not wrapped, so each of its
        // elements becomes a separate argument.
        this.sendEvent("updateNavigationBar", navigationData);
    }

    @Override
    public final void updateTemplateContent(JSONObject templateData)
    {
        // Wrapped as the single argument; the one-argument put(Object) declares no JSONException,
        // so no try block is needed.
        JSONArray arguments = new JSONArray().put(templateData);
        this.sendEvent("updateTemplateContent", arguments);
    }

    /**
     * @see WebViewEventListener#sendPageInsetsChanged(int, int)
     */
    @Override
    public final void sendPageInsetsChanged(int top, int bottom)
    {
        JSONObject insets = new JSONObject();
        JSONArray arguments = new JSONArray();
        try
        {
            insets.put("top", top);
            insets.put("bottom", bottom);
            // Left and right are fixed at 0; only top and bottom vary. A second positional
            // argument, the number 0, follows the insets object.
            insets.put("left", 0);
            insets.put("right", 0);
            arguments.put(insets);
            arguments.put(0);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        this.sendEvent("pageInsetsChanged", arguments);
    }

    /**
     * @see WebViewEventListener#setLocation(boolean, double, double, float)
     */
    @Override
    public final void setLocation(boolean success, double longitude, double latitude, float accuracy)
    {
        // The location data is only sent if it is available.
        JSONObject locationData = new JSONObject();
        JSONArray arguments = new JSONArray();
        // When no location is available the event still goes out, with an empty argument list:
        // setLocation(false, ...) sends setLocation with [].
        if (success)
        {
            try
            {
                locationData.put("longitude", longitude);
                locationData.put("latitude", latitude);
                locationData.put("accuracy", accuracy);
                arguments.put(locationData);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        this.sendEvent("setLocation", arguments);
    }

    /**
     * @see WebViewEventListener#scannerDidScan(String, String)
     */
    @Override
    public final void scannerDidScan(String type, String message)
    {
        // Prepare the proper payload
        JSONObject object = new JSONObject();
        JSONArray arguments = new JSONArray();
        try
        {
            object.put("format", type);
            object.put("code", message);
            arguments.put(object);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Forward the message
        this.sendEvent("scannerDidScan", arguments);
    }

    @Override
    public final void scannerDidCaptureImage(String requestId, String imageData, String format)
    {
        JSONObject object = new JSONObject();
        JSONArray arguments = new JSONArray();
        try
        {
            object.put("requestId", requestId);
            object.put("imageData", imageData);
            object.put("format", format);
            // add the payload
            arguments.put(object);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        this.sendEvent("scannerDidCaptureImage", arguments);
    }

    @Override
    public final void scannerDidScanCard(CardScanResult cardScanResult, String imageBase64String, int width, int height)
    {
        JSONArray arguments = new JSONArray();
        JSONObject data = new JSONObject();
        JSONObject cardSize = new JSONObject();
        try
        {
            data.put("cardNumber", cardScanResult.creditCard.cardNumber);
            data.put("redactedCardNumber", cardScanResult.creditCard.getRedactedCardNumber());
            data.put("expiryMonth", cardScanResult.creditCard.expiryMonth);
            data.put("expiryYear", cardScanResult.creditCard.expiryYear);
            data.put("cardImage", imageBase64String);
            // The card type name is derived from the card number by the card.io library rather
            // than supplied by the caller.
            data.put("cardtype", CardType.fromCardNumber(cardScanResult.creditCard.cardNumber).name);
            cardSize.put("width", width);
            cardSize.put("height", height);
            data.put("cardImageSize", cardSize);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Appended outside the try, so a partly filled object is still sent if one of the puts
        // fails.
        arguments.put(data);
        this.sendEvent("scannerDidScanCard", arguments);
    }

    @Override
    public final void scannerDidChangeCardGuide(Rect guide, DetectionInfo info)
    {
        boolean hint = false;
        // Calculate the scaling of the pixel
        float scale = AppActivityHolder.getActivity().getResources().getDisplayMetrics().density;
        JSONArray arguments = new JSONArray();
        JSONObject data = new JSONObject();
        JSONObject rect = new JSONObject();
        JSONObject validations = new JSONObject();
        try
        {
            // add offsets
            rect.put("x", Float.valueOf(guide.left / scale));
            // Guide coordinates arrive in physical pixels and are divided by display density to
            // give density-independent units, e.g. left 300 px at density 2.0 gives x 150.0. An
            // int divided by a float yields a float, so nothing is rounded.
            rect.put("y", guide.top / scale);
            rect.put("width", Float.valueOf(guide.width() / scale));
            rect.put("height", Float.valueOf(guide.height() / scale));
            data.put("guideFrame", rect);
            // add validations
            validations.put("top", info.topEdge);
            validations.put("left", info.leftEdge);
            validations.put("bottom", info.bottomEdge);
            validations.put("right", info.rightEdge);
            data.put("foundEdges", validations);
            // startsRotating is written from hint while hint still holds its initial false, before
            // the edge check below recomputes it; only recommendedShowingInstructions receives the
            // recomputed value.
            data.put("startsRotating", hint);
            // Ensure a proper hint
            hint = !info.topEdge && !info.bottomEdge && !info.rightEdge && !info.leftEdge;
            // card detection information
            data.put("detectedCard", info.detected());
            // hint is true only when none of the four edges was found; with the top edge found and
            // the others not, it is false.
            data.put("recommendedShowingInstructions", hint);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        arguments.put(data);
        this.sendEvent("scannerDidChangeCardGuide", arguments);
    }

    @Override
    public final void notifyCreditCardScannerNotSupported()
    {
        // Passed to evaluateScript as-is, without ScriptBuilder or dispatchEvent, so it runs even
        // while buffering is on, but still subject to the finishing and destroyed checks.
        this.evaluateScript("creditCardScannerIsNotSupported");
    }

    @Override
    public final void notifySplashScreenDidFinish()
    {
        // Events without payload still pass an empty array, so ScriptBuilder always receives a
        // parameter list.
        this.sendEvent("splashScreenDidFinish", new JSONArray());
    }

    @Override
    public final void setSplashScreenProgressOffset(int offset)
    {
        JSONArray arguments = new JSONArray();
        arguments.put(offset);
        this.sendEvent("setSplashScreenProgressOffset", arguments);
    }

    @Override
    public final void beginPageProgress()
    {
        this.sendEvent("beginPageProgress", new JSONArray());
    }

    @Override
    public final void updatePageProgress(float progress)
    {
        JSONArray arguments = new JSONArray();
        try
        {
            // Android's JSONArray.put(double) rejects NaN and infinite values with JSONException;
            // in that case a warning is logged and the event goes out with no argument.
            arguments.put(progress);
        }
        catch (JSONException e)
        {
            Logger.warn(tag, "Progress is not valid: " + progress);
        }
        this.sendEvent("updatePageProgress", arguments);
    }

    @Override
    public final void endPageProgress()
    {
        this.sendEvent("endPageProgress", new JSONArray());
    }

    @Override
    public final void sendJsonEvent(JSONObject event)
    {
        JSONArray args = new JSONArray();
        args.put(event);
        // The caller's object becomes the single argument of the event named by
        // WebViewEventNames.JSON_EVENT.
        this.sendEvent(WebViewEventNames.JSON_EVENT, args);
    }

    @Override
    public final void updatePageProgressInfo(String title, String url, boolean isSecure, boolean isTrusted, int count)
    {
        JSONObject info = new JSONObject();
        JSONArray arguments = new JSONArray();
        try
        {
            // The title key is omitted when the title is null; url is always put, and org.json's
            // put removes the key when the value is null.
            if (title != null)
            {
                info.put("title", title);
            }
            info.put("url", url);
            info.put("isSecure", isSecure);
            info.put("isTrusted", isTrusted);
            info.put("historySize", count);
            arguments.put(info);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        this.sendEvent("updatePageProgressInfo", arguments);
    }

    @Override
    public final void enableBuffering()
    {
        // Only sets the flag; events already queued stay queued until the next sendPageContext.
        this.buffering = true;
    }

    @Override
    public final void sendPageContext()
    {
        // disable buffering and send events directly
        this.buffering = false;
        // getWebViewType must not return null, since equalsIgnoreCase is called on it. Matching
        // ignores case: content and menuBar count as tabs, backgroundMenu and navigationBar as
        // menus.
        String type = webView.getWebViewType();
        // check if its the content page
        boolean isContent = type.equalsIgnoreCase("content");
        // check if its the content page or the menu bar
        boolean isTab = isContent || type.equalsIgnoreCase("menuBar");
        // check if its a menu
        boolean isMenu = type.equalsIgnoreCase("backgroundMenu") || type.equalsIgnoreCase("navigationBar");
        // build payload
        JSONArray arguments = new JSONArray();
        JSONObject context = new JSONObject();
        // For any other type the context stays empty, yet pageContext is still sent with [] and
        // the buffer is still flushed.
        if (isMenu || isTab)
        {
            // retrieves the basic information
            boolean cached = webView.getCached();
            String src = webView.getPageIdentifier();
            String baseUrl = webView.getBaseUrl();
            // Below, a src of home becomes sgapi:home, while a src already containing sgapi
            // anywhere, or a null src, is left unchanged.
            try
            {
                // add basic payload
                context.put("type", type);
                context.put("cached", cached);
                // Any custom url is prefixed with `sgapi:`
                src = src != null && !src.contains("sgapi") ? "sgapi:" + src : src;
                // add source to window
                context.put("src", src);
                // add base url
                context.put("baseUrl", baseUrl);
                // Menus may add identifier and content pages may add tab; each is added only when
                // non-null and not blank after trimming.
                if (isMenu)
                {
                    // retrieve identifier for menu
                    String identifier = webView.getIdentifier();
                    if (identifier != null && identifier.trim().length() > 0)
                    {
                        context.put("identifier", identifier);
                    }
                }
                if (isContent)
                {
                    // retrieve the navigation stack of the content page
                    String navigationStackId = webView.getNavigationStackTarget();
                    if (navigationStackId != null && navigationStackId.trim().length() > 0)
                    {
                        context.put("tab", navigationStackId);
                    }
                }
                // add context to arguments
                arguments.put(context);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // buffering is disabled, so the page context is sent directly before the buffered events
        this.sendEvent("pageContext", arguments);
        // Called after pageContext, whose script has already been handed to runOnUiThread, so the
        // page receives its context before the replayed events.
        this.flushPendingEvents();
    }

    /**
     * Buffers an event in order to flush them onto the websites at a defined
     * moment.
     * 
     * @param event
     *            The event to execute.
     */
    @Override
    public final void dispatchEvent(WebViewEvent event)
    {
        // Queued events run later through flushPendingEvents; otherwise the event is built into
        // one script ending in a semicolon and evaluated at once.
        if (buffering)
        {
            this.pendingEvents.add(event);
        }
        else
        {
            Logger.debug(tag,
                    "Execute event directly -> " + webView.getWebViewIdentifier() + " -> " + event.name + "____"
                            + event.parameters, true);
            this.evaluateScript(ScriptBuilder.buildScript(event.name, event.parameters) + ";");
        }
    }

    /**
     * Injects all buffered events and flushes the buffer.
     */
    private void flushPendingEvents()
    {
        // create JavaScript from pending events
        StringBuilder scripts = new StringBuilder();
        // Every queued event's script is appended with a trailing semicolon, giving
        // script1;script2; so the whole queue runs in a single evaluation.
        for (WebViewEvent event : this.pendingEvents)
        {
            Logger.verbose(tag, "Execute buffered event on -> " + webView.getWebViewIdentifier() + " ->" + event.name
                    + "____" + event.parameters, true);
            // translate event into valid JavaScript
            String script = ScriptBuilder.buildScript(event.name, event.parameters);
            // add generated script to payload
            scripts.append(script + ";");
        }
        // flush the buffer
        this.pendingEvents.clear();
        // evaluate the generated JavaScript
        String javascript = scripts.toString();
        // An empty queue yields an empty string, so nothing is posted.
        if (javascript.trim().length() > 0)
        {
            this.evaluateScript(javascript);
        }
    }

    /**
     * Evaluates JavaScript code on the main(UI) thread.
     * 
     * @param javascript
     *            The JavaScript code blocks to execute on the web-page.
     */
    private void evaluateScript(String javascript)
    {
        // verify if the activity is closed
        if (AppActivityHolder.getActivity().isFinishing() || this.webView.destroyed)
        {
            // Scripts arriving after the activity starts finishing or the view is destroyed are
            // dropped, not queued, so they are lost.
            return;
        }
        // Posted through runOnUiThread as an EvaluateScriptTask that receives this bridge and the
        // script.
        AppActivityHolder.getActivity().runOnUiThread(new EvaluateScriptTask(this, javascript));
    }
}
