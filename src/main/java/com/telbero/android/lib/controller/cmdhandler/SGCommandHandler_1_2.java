/*
 * Extends the 1.1 command set with a two-step deep-link handshake built on the activity
 * controller's DeepLinkState. deepLinkResponse stores the link's serial number in
 * lastReceivedSerial and then runs the supplied commands. deepLinkResponseFinished hides the
 * interjection overlay only if the overlay is visible and the serial it carries matches the stored
 * one, then resets the stored serial to -1. The response must therefore come before its matching
 * finish call for the overlay to be hidden.
 */
package com.telbero.android.lib.controller.cmdhandler;

import android.util.Log;
import android.view.View;

import com.telbero.android.app.AppActivityHolder;
import com.telbero.android.lib.controller.deeplink.DeepLinkState;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SGCommandHandler_1_2 extends SGCommandHandler_1_1 {
    
    private String LT = getClass().getSimpleName();

    public Object deepLinkResponse_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("cmds", List.class);
            put("linkSerial", Double.class);
        }};
    }

    public void deepLinkResponse(final String cmd, Map<String, Object> parameters, SGWebView context) {
        List<String> commandList = null;
        
        Double linkSerialDouble = (Double) parameters.get("linkSerial");
        commandList = (List<String>) parameters.get("cmds");

        if (linkSerialDouble != null && commandList != null) {

            SGActivityAbstract act = AppActivityHolder.get();
            // Serials arrive as doubles and are truncated, so 3.0 and 3.7 both become 3.
            int linkSerial = linkSerialDouble.intValue();
            DeepLinkState dl = act.controller.deepLinkState;
            Logger.info(dl.tag, "lastReceivedSerial : " + linkSerial);
            // The serial is stored before the commands run; deepLinkResponseFinished compares
            // against this value.
            dl.lastReceivedSerial = linkSerial;

            SGCommandHandler.getInstance().performCommands(commandList, context);
        } else {
            Log.w(LT, "The command 'deepLinkResponse' is not valid.");
        }
    }
    
    public Object deepLinkResponseFinished_spec(final String cmd) {
        return new HashMap<String, Object>() {{
            put("linkSerial", Double.class);
        }};
    }

    public void deepLinkResponseFinished(final String cmd, Map<String, Object> parameters, SGWebView context) {
        Double linkSerialDouble = (Double) parameters.get("linkSerial");
        
        if (linkSerialDouble != null) {
            SGActivityAbstract act = AppActivityHolder.get();
            int incomingSerial = linkSerialDouble.intValue();
            DeepLinkState dl = act.controller.deepLinkState;
            SGInterjectionOverlay ov = AppActivityHolder.get().interjectionOverlay;
            Logger.info(dl.tag, "lastReceivedSerial : " + dl.lastReceivedSerial);
            Logger.info(dl.tag, "incomingSerial : " + incomingSerial);

            if (ov != null && ov.getVisibility() == View.VISIBLE) {
                // Example: after deepLinkResponse with serial 4, a finish with 4 hides the overlay
                // and resets the serial to -1, while a finish with 3 leaves the overlay shown. A
                // hidden overlay is left alone and the stored serial is kept.
                if (dl.lastReceivedSerial == incomingSerial) {
                    ov.hide();
                    dl.lastReceivedSerial = -1;
                }
            }
        } else {
            Log.w(LT, "The command 'deepLinkResponseFinished' is not valid.");
        }
    }
    
}
