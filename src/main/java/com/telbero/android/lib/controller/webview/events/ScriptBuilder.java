/*
 * Builds the JavaScript call that raises an event on the page.
 */
package com.telbero.android.lib.controller.webview.events;

import org.json.JSONArray;

/**
 * Translates an event into the JavaScript that raises it on the page.
 */
final class ScriptBuilder {

    private ScriptBuilder() {
    }

    /**
     * @return <code>SGEvent.name(arg1,arg2,...)</code>, the items of args as JSON.
     */
    static String buildScript(String name, JSONArray args) {
        String list = args.toString();
        // Dropping the first and last characters strips the array brackets: ["a",1] becomes "a",1,
        // and [] becomes an empty argument list.
        return "SGEvent." + name + "(" + list.substring(1, list.length() - 1) + ")";
    }
}
