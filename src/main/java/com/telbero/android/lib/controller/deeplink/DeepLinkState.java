/*
 * Holds the serial of the last deep link response, which ControllerRegistry.reset sets back to -1.
 */
package com.telbero.android.lib.controller.deeplink;

/**
 * The serial of the deep link whose response was received last.
 */
public class DeepLinkState {

    public String tag = getClass().getSimpleName();

    /**
     * -1 when there is none.
     */
    public int lastReceivedSerial = -1;
}
