package com.telbero.android.lib.core;

import android.content.DialogInterface;

import com.telbero.android.lib.core.session.manager.impl.CoreSession;

/**
 * The {@link DialogInterface.OnClickListener} for the {@link ConfirmDialogHost}.
 * 
 * @see ConfirmDialogHost
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener
{

    /**
     * The owner.
     */
    final ConfirmDialogHost owner;

    /**
     * Constructor.
     * 
     * @param confirmDialogHost
     *            The host of this event(click) listener.
     */
    ConfirmClickListener(ConfirmDialogHost confirmDialogHost)
    {
        this.owner = confirmDialogHost;
    }

    /**
     * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The button pressed is ignored; any choice unlocks the core.
        AppCore core = owner.appCore;
        // Unlock the core before notifying the session
        core.busy = false;
        // busy is cleared first, so the session already sees the core unlocked when it is
        // notified.
        CoreSession.getInstance().onCoreUnlocked();
    }
}
