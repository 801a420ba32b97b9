/*
 * Lazily created process-wide singleton guarded by a class lock; its volatile busy flag is shared,
 * and the confirm dialog's click handler clears it before notifying the session.
 */
package com.telbero.android.lib.core;

import com.telbero.android.lib.listeners.CoreListener;

public final class AppCore implements CoreListener
{

    private static AppCore instance;

    public String logTag = this.getClass().getSimpleName();

    public volatile boolean busy;

    private AppCore()
    {

    }

    public static synchronized AppCore getInstance()
    {
        if (instance == null)
        {
            instance = new AppCore();
        }
        return instance;
    }

}
