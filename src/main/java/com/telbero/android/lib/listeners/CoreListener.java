package com.telbero.android.lib.listeners;

/**
 * Marks the core of the app.
 */
public interface CoreListener {
}
