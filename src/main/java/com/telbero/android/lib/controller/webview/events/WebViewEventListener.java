package com.telbero.android.lib.controller.webview.events;

import android.graphics.Rect;

import com.telbero.android.lib.controller.scanner.card.CardScanResult;
import com.telbero.android.lib.model.WebViewEvent;

import io.card.payment.DetectionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WebViewEventListener is responsible for dispatching JavaScript events to the
 * web-pages. The type WebViewEventBridge should be used to execute stuff on
 * <i>this</i> page.
 */
public interface WebViewEventListener
{

    /**
     * Creates a new event for the web-page.
     * 
     * @param event
     *            The name of the event as a {@link String}.
     * @param parameter
     *            The parameter of the event as a {@link JSONArray}.
     */
    public void sendEvent(String event, JSONArray parameter);

    /**
     * Creates a javascript event which holds all relevant data for a view
     * controller lifecycle method.
     * 
     * @param animated
     *            Indicates if a animation is available.
     * @param nonUserInitiated
     *            Indicates if the view change was not triggered by a user
     *            interaction.
     */
    public void notifyViewWillAppear(boolean animated, boolean nonUserInitiated);

    /**
     * Creates a javascript event which holds all relevant data for a view
     * controller lifecycle method.
     * 
     * @param animated
     *            Indicates if a animation is available.
     * @param nonUserInitiated
     *            Indicates if the view change was not triggered by a user
     *            interaction.
     */
    public void notifyViewDidAppear(boolean animated, boolean nonUserInitiated);

    /**
     * Creates a javascript event which holds all relevant data for a view
     * controller lifecycle method.
     * 
     * @param animated
     *            Indicates if a animation is available.
     * @param nonUserInitiated
     *            Indicates if the view change was not triggered by a user
     *            interaction.
     */
    public void notifyViewWillDisappear(boolean animated, boolean nonUserInitiated);

    /**
     * Creates a javascript event which holds all relevant data for a view
     * controller lifecycle method.
     * 
     * @param animated
     *            Indicates if a animation is available.
     * @param nonUserInitiated
     *            Indicates if the view change was not triggered by a user
     *            interaction.
     */
    public void notifyViewDidDisappear(boolean animated, boolean nonUserInitiated);

    /**
     * Creates a JavaScript event with all responsive data for native->sgjs
     * requests.
     * 
     * @param requestName
     *            The name of the request.
     * @param identifier
     *            The identifier of this request as a {@link Integer}.
     * @param error
     *            An error message which is possibly <code>null</code>.
     * @param response
     *            A JSON String which transports the response data.
     */
    public void sendDataResponse(String requestName, int identifier, String error, String response);

    /**
     * This event initializes the navigation bar with specified data.
     * 
     * @param payload
     *            The JSONArray which holds the data which is associated with
     *            this navigation bar.
     */
    public void updateNavigationBar(JSONArray payload);

    /**
     * Sends a JSON object as argument of the template content update.
     * 
     * @param payload
     *            the payload containing the template content.
     */
    public void updateTemplateContent(JSONObject payload);

    /**
     * Notifies the webview that the page insets have changed.
     * 
     * @param top
     *            The height of the top inset as a {@link Integer}.
     * @param bottom
     *            The height of the bottom inset as a {@link Integer}.
     */
    public void sendPageInsetsChanged(int top, int bottom);

    /**
     * Sends the location to the internal webviews.
     * 
     * @param success
     *            If there is a location available {@link Boolean}.
     * @param longitude
     *            The longitude as a {@link Double}
     * @param latitude
     *            The latitude as a {@link Double}
     * @param accuracy
     *            The accuracy as a {@link Float}.
     */
    public void setLocation(boolean success, double longitude, double latitude, float accuracy);

    /**
     * Forwards the captured image data.
     * 
     * @param requestId
     *            The identifier which is given by the caller.
     * @param imageData
     *            The captured image.
     * @param format
     *            The format of the image.
     */
    public void scannerDidCaptureImage(String requestId, String imageData, String format);

    /**
     * Forwards the response of a scan interpretation(a qr-code). The message
     * holds the data to forward while the type is used to indicate the format
     * of the qr-code.
     * 
     * @param type
     *            The format of the qr-code.
     * @param message
     *            The message which is represented by the qr-code.
     */
    public void scannerDidScan(String type, String message);

    /**
     * Forwards the result of the card scanner.
     * 
     * @param cardScanResult
     *            The scanned data as a {@link CardScanResult}.
     * @param imageBase64String
     *            The image data from the card as a {@link String} whit base64
     *            encoding.
     * @param width
     *            The width of the card as a {@link Integer}.
     * @param height
     *            The height of the card as a {@link Integer}.
     */
    public void scannerDidScanCard(CardScanResult cardScanResult, String imageBase64String, int width, int height);

    /**
     * This event sends valuable information back to the webbrowser about the
     * alignment of the scan guide. It indicates if the app has found a card or
     * not.
     * 
     * @param guide
     *            The rectangle with the information about the coordinates and
     *            the dimension of the scan guide on the screen.
     * @param info
     *            Various information about the state of the guide like an
     *            indicator if the edges are detected correctly and if a card
     *            has been detected.
     */
    public void scannerDidChangeCardGuide(Rect guide, DetectionInfo info);

    /**
     * Evaluates some javascript which should be executed ANYWAY.
     */
    public void notifyCreditCardScannerNotSupported();

    /**
     * Indicates that the App has finished the loadup phase.
     */
    public void notifySplashScreenDidFinish();

    /**
     * Sends the offset of the splash screen logo for the loading bar.
     * 
     * @param offset
     *            The offset as a {@link Integer}.
     */
    public void setSplashScreenProgressOffset(int offset);

    /**
     * Starts the visible loading indicator.
     */
    public void beginPageProgress();

    /**
     * Sends the update of the progress to the browser and updates the loader.
     * 
     * @param progress
     *            The progress of the loading bar as a {@link Float}.
     */
    public void updatePageProgress(float progress);

    /**
     * Stops the visible loading indicator.
     */
    public void endPageProgress();

    /**
     * Sends a JSON object as event argument.
     * 
     * @param event
     *            A JSON object which holds the information of the events
     *            argument.
     */
    public void sendJsonEvent(JSONObject event);

    /**
     * This method sends a new update progress event with detailed information
     * about the newly started navigation back to the web side.
     * 
     * @param title
     *            The title of the page, possibly <code>null</code>.
     * @param url
     *            The url of the page.
     * @param isSecure
     *            Indicates if the page is secure.
     * @param isTrusted
     *            Indicates if the page is trusted.
     * @param count
     *            The size of the history.
     */
    public void updatePageProgressInfo(String title, String url, boolean isSecure, boolean isTrusted, int count);

    /**
     * Enables event buffering until the page is ready.
     */
    public void enableBuffering();

    /**
     * Sends information about the current page like its type, source and base
     * url, and flushes the buffered events.
     */
    public void sendPageContext();

    /**
     * Forwards the event to the web-page. If buffering is enabled, it won't be
     * executed immediately instead it will only get executed if the page
     * context has been sent.
     * 
     * @param event
     *            The event to forward.
     */
    public void dispatchEvent(WebViewEvent event);

}
