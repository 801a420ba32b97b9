/*
 * A countdown that ignores its ticks and, when it runs out, hands the stored commands and their
 * initiating page to the shared command handler in one call.
 */
package com.telbero.android.lib.view;

import android.app.Activity;
import android.os.CountDownTimer;

import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.List;

/**
 * Performs commands when the time is up, unless the activity is finishing by then.
 */
public class DelayedCommandTimer extends CountDownTimer {

    private final Activity act;

    private final List<String> commands;

    private final SGWebView initiator;

    public DelayedCommandTimer(Activity act, long interval, long millisInFuture, List<String> commands, SGWebView initiator) {
        // The constructor takes interval before millisInFuture, while CountDownTimer takes them
        // the other way round.
        super(millisInFuture, interval);
        this.act = act;
        this.commands = commands;
        this.initiator = initiator;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (!act.isFinishing()) {
            SGCommandHandler.getInstance().performCommands(commands, initiator);
        }
    }
}
