/*
 * Dispatches command collections by their version text to the one handler registered for that
 * version, then calls each command's method by reflection. Version 1.0 has no entry because its
 * class is abstract, so a 1.0 collection is only logged. While AppCore reports busy, whole
 * collections are handed to CoreSession to run later instead of being dropped. A failing command
 * is logged and the rest of the list still runs.
 */
package com.telbero.android.lib.controller.cmdhandler;

import android.util.Log;

import com.telbero.android.lib.controller.logging.ErrorReporter;
import com.telbero.android.lib.core.AppCore;
import com.telbero.android.lib.core.session.manager.impl.CoreSession;
import com.telbero.android.lib.view.custom.SGWebView;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Performs command collections with the handler of their version. A command is known in a version
 * when its handler has a name_spec method; it is then called as name(cmd, parameters, initiator).
 */
public final class SGCommandHandler {

    /**
     * The newest command API version.
     */
    public static final String commandHandlerVersion = "3.0";

    private static SGCommandHandler instance;

    private String LT = getClass().getSimpleName();

    private final Map<String, SGCommandHandler_1_0> handlers = new HashMap<String, SGCommandHandler_1_0>();

    private SGCommandHandler() {
        handlers.put("1.1", new SGCommandHandler_1_1());
        handlers.put("1.2", new SGCommandHandler_1_2());
        handlers.put("2.0", new SGCommandHandler_2_0());
        handlers.put(commandHandlerVersion, new SGCommandHandler_3_0());
    }

    public static synchronized SGCommandHandler getInstance() {
        if (instance == null) {
            instance = new SGCommandHandler();
        }
        return instance;
    }

    /**
     * Performs {"ver":..., "cmds":[{"c":name, "p":{...}}, ...]}; while the core is busy the
     * collection is held until it is unlocked.
     */
    public void performCommandsFromCommandCollection(final Map<String, Object> collection, final SGWebView initiator) {
        if (AppCore.getInstance().busy) {
            // The deferred call re-enters this method, so it checks busy again and may be held
            // once more.
            CoreSession.getInstance().hold(() -> performCommandsFromCommandCollection(collection, initiator));
            return;
        }
        // The version is matched as text, and a missing ver becomes "null", which finds no
        // handler.
        String version = String.valueOf(collection.get("ver"));
        SGCommandHandler_1_0 handler = handlers.get(version);
        if (handler != null) {
            perform(handler, (List<?>) collection.get("cmds"), initiator);
        } else {
            Log.w(LT, "Unknown command collection version: " + version);
        }
    }

    /**
     * Performs the commands with the newest handler.
     */
    public void performCommands(List<String> commands, SGWebView initiator) {
        perform(handlers.get(commandHandlerVersion), commands, initiator);
    }

    private void perform(SGCommandHandler_1_0 handler, List<?> commands, SGWebView initiator) {
        for (Object command : commands) {
            Map<String, Object> map = (Map<String, Object>) command;
            String name = (String) map.get("c");
            Map<String, Object> parameters = (Map<String, Object>) map.get("p");
            try {
                // getMethod finds only public methods, so a command counts as known only when its
                // _spec method is public. For a command named showTab this looks up
                // showTab_spec(String).
                handler.getClass().getMethod(name + "_spec", String.class);
            } catch (NoSuchMethodException e) {
                Log.w(LT, "Unknown command '" + name + "' for " + handler.getClass().getSimpleName());
                continue;
            }
            try {
                // An absent p is replaced by an empty map, so command methods never receive null
                // parameters.
                handler.getClass().getMethod(name, String.class, Map.class, SGWebView.class)
                        .invoke(handler, name, parameters != null ? parameters : new HashMap<String, Object>(), initiator);
            } catch (Exception e) {
                // Reflection wraps an exception thrown inside the command in an
                // InvocationTargetException. Unwrapping it reports the command's own error, while
                // lookup or access failures are reported as they are.
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                ErrorReporter.report(LT, "The command '" + name + "' failed.", cause);
            }
        }
    }
}
