/*
 * Extends the 2.0 set with card recognition for the scanner. setScannerMode reads a
 * 'cardRecognition' mode alongside the barcode and image-capturing modes and passes all three to
 * the activity, where the 2.0 handler passed null for the card mode. openScanner keeps the same
 * parameters and flow as 1.1: src is required, eventParams becomes a JSON string, the scan is
 * logged with its modes and the calling page, and then the activity opens the scanner.
 */
package com.telbero.android.lib.controller.cmdhandler;

import android.util.Log;

import com.google.gson.Gson;
import com.telbero.android.app.AppActivityHolder;
import com.telbero.android.lib.controller.tracking.event.factory.EventFactory;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Command API 3.0
 */
public class SGCommandHandler_3_0 extends SGCommandHandler_2_0 {

    /**
     * getSimpleName() reports the runtime class, so this tag reads "SGCommandHandler_3_0" for
     * instances of this class.
     */
    private String LT = getClass().getSimpleName();

    @Override
    public Object setScannerMode_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("barcodeRecognition", String.class);
            put("imageCapturing", String.class);
            put("cardRecognition", String.class);
        }};
    }

    @Override
    public void setScannerMode(final String cmd, Map<String, Object> parameters, SGWebView initiator) {
        // Any of the three modes may be absent; an absent mode is passed to the activity as null,
        // without a check here.
        String barcodeModeString = (String) parameters.get("barcodeRecognition");
        String imageCapturingModeString = (String) parameters.get("imageCapturing");
        String cardModeString = (String) parameters.get("cardRecognition");

        SGActivityAbstract a = AppActivityHolder.get();
        a.setScannerModes(barcodeModeString, imageCapturingModeString, cardModeString);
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
        // eventParams reaches the activity as Gson JSON text or null, while modes stays a map and
        // is used both for tracking and for opening the scanner.
        String eventParams = ep != null ? ((new Gson()).toJson(ep)) : null;
        String animation = (String) parameters.get("animation");
        Map modes = (Map) parameters.get("modes");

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
}
