package com.telbero.android.lib.controller.boot;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * The payload of a boot: the command collection that is cached for the next start.
 */
public class BootAppPayload {

    /**
     * The Gson type of the cached collection.
     */
    public final Type type = new TypeToken<HashMap<String, Object>>() {
    }.getType();

    /**
     * @param state the boot whose collection this is.
     */
    public BootAppPayload(BootAppState state) {
    }
}
