/*
 * A lazily created singleton that keeps a list of open session objects and a queue of command
 * collections held back while the core is busy. Collections pile up through hold, and all of them
 * run in arrival order when onCoreUnlocked is called; nothing here checks whether the core is
 * actually busy.
 */
package com.telbero.android.lib.core.session.manager.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * The open sessions of the app, and the command collections held while the core is busy.
 */
public final class CoreSession
{

    private static CoreSession instance;

    private final List<Object> sessions = new ArrayList<Object>();

    private final List<Runnable> held = new ArrayList<Runnable>();

    private CoreSession()
    {
    }

    public static synchronized CoreSession getInstance()
    {
        if (instance == null)
        {
            instance = new CoreSession();
        }
        return instance;
    }

    public void add(Object session)
    {
        sessions.add(session);
    }

    public void remove(Object session)
    {
        sessions.remove(session);
    }

    /**
     * Holds the performing of a command collection until the core is unlocked.
     */
    public void hold(Runnable collection)
    {
        held.add(collection);
    }

    /**
     * Performs the held collections in the order they came.
     */
    public void onCoreUnlocked()
    {
        // Copying and clearing first means a collection that holds another while it runs lands in
        // the next unlock, not in this loop.
        List<Runnable> collections = new ArrayList<Runnable>(held);
        held.clear();
        for (Runnable collection : collections)
        {
            collection.run();
        }
    }
}
