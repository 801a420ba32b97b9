/*
 * Looks up the system vibrator service once, at construction, and keeps it in a public field.
 */
package com.telbero.android.lib.controller.vibration;

import android.content.Context;
import android.os.Vibrator;

/**
 * Holds the device's vibrator.
 */
public class VibratorHolder {

    public String tag = getClass().getSimpleName();

    public Vibrator vibrator;

    public VibratorHolder(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
