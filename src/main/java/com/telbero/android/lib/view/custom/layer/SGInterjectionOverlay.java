/*
 * A centred white text on a mostly opaque black backdrop that starts hidden; show, hide and
 * setInterjectionText only toggle visibility or change the text.
 */
package com.telbero.android.lib.view.custom.layer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A full-screen layer with a text, shown over the pages while the app is busy.
 */
public class SGInterjectionOverlay extends TextView {

    public SGInterjectionOverlay(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(220, 0, 0, 0));
        setTextColor(Color.WHITE);
        // Being clickable makes the overlay consume touches, so the pages underneath get none
        // while it is visible.
        setClickable(true);
        setVisibility(View.GONE);
    }

    public void setInterjectionText(String text) {
        setText(text);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
