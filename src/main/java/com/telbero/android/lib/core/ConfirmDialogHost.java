/*
 * Shows a non-cancelable OK/Cancel dialog while AppCore is marked busy. Command collections that
 * arrive meanwhile are held by SGCommandHandler until a button clears the flag.
 */
package com.telbero.android.lib.core;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a confirm dialog and keeps the core locked while it is up.
 * 
 * @see ConfirmClickListener
 */
public final class ConfirmDialogHost
{

    final AppCore appCore = AppCore.getInstance();

    private final Context context;

    public ConfirmDialogHost(Context context)
    {
        this.context = context;
    }

    /**
     * Locks the core and shows the message; either button unlocks it.
     */
    public void show(String message)
    {
        // The flag is set before the dialog appears. setCancelable(false) means the dialog closes
        // only through its buttons, and both buttons share one listener that is handed this host.
        appCore.busy = true;
        ConfirmClickListener listener = new ConfirmClickListener(this);
        new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).show();
    }
}
