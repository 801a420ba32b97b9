/*
 * Wraps a script and its bridge as a Runnable so the script can be posted to the UI thread, where
 * WebView calls must run.
 */
package com.telbero.android.lib.controller.webview.events;

/**
 * Evaluates a script on the web view of a bridge; runs on the UI thread.
 */
final class EvaluateScriptTask implements Runnable {

    private final WebViewEventBridge bridge;

    private final String javascript;

    EvaluateScriptTask(WebViewEventBridge bridge, String javascript) {
        this.bridge = bridge;
        this.javascript = javascript;
    }

    @Override
    public void run() {
        // The null callback discards whatever the script returns.
        bridge.webView.evaluateJavascript(javascript, null);
    }
}
