/*
 * Sends collections with different version strings and timings. It checks that each version's
 * handler accepts only its own commands, that unknown or failing commands are logged without
 * stopping the rest, and that delayed and held collections run later.
 */
package com.telbero.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.telbero.android.lib.core.AppCore;
import com.telbero.android.lib.core.ConfirmDialogHost;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CommandDispatchTest extends AppTestBase {

    private String visibleTab() {
        return activity.tabController.visibleTab;
    }

    @Test
    public void eachCollectionRunsWithTheHandlerOfItsVersion() {
        // Version 1.1 runs showTab but knows no vibrate, so it logs an error and the vibrator gets
        // no pattern.
        send("{'ver':'1.1','cmds':[{'c':'showTab','p':{'targetTab':'a'}},{'c':'vibrate','p':{}}]}");
        assertEquals("a", visibleTab());
        assertTrue(logged("Unknown command 'vibrate'"));
        assertNull(shadowOf(activity.controller.vibratorHolder.vibrator).getPattern());

        // An unknown version 9.9 runs nothing at all.
        send("{'ver':'9.9','cmds':[{'c':'showTab','p':{'targetTab':'b'}}]}");
        assertEquals("a", visibleTab());

        // A non-numeric timeout makes the command fail; the failure is logged and the next command
        // still runs.
        send("{'ver':'3.0','cmds':[{'c':'stopMonitoringResources','p':{'onCompletion':[],'timeout':'x'}},"
                + "{'c':'showTab','p':{'targetTab':'c'}}]}");
        assertTrue(logged("The command 'stopMonitoringResources' failed."));
        assertEquals("c", visibleTab());
    }

    @Test
    public void performCommandsAfterDelayRunsThemWhenTheDelayIsUp() {
        send("{'ver':'3.0','cmds':[{'c':'performCommandsAfterDelay','p':{'delay':0,'cmds':[{'c':'showTab','p':{'targetTab':'now'}}]}}]}");
        assertEquals("now", visibleTab());

        // A delay of 1.5 s is 1500 ms: nothing happens by 1400 ms, and the tab has changed by 1600
        // ms.
        send("{'ver':'3.0','cmds':[{'c':'performCommandsAfterDelay','p':{'delay':1.5,'cmds':[{'c':'showTab','p':{'targetTab':'later'}}]}}]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals("now", visibleTab());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("later", visibleTab());

        // A negative delay is logged and its commands never run, even 5 s later.
        send("{'ver':'3.0','cmds':[{'c':'performCommandsAfterDelay','p':{'delay':-1,'cmds':[{'c':'showTab','p':{'targetTab':'never'}}]}}]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("later", visibleTab());
        assertTrue(logged("can not performCommandsAfterDelay() with the given delay: -1.0"));
    }

    @Test
    public void commandsWithoutImplementationWarnAndTheAppRunsOn() {
        // These commands do nothing here beyond a warning, and terminateApp does not finish the
        // activity.
        send("{'ver':'1.1','cmds':[{'c':'setConnectionLossMonitoringEnabled','p':{'enabled':true}},{'c':'terminateApp'},"
                + "{'c':'setPreferredStatusBarStyle','p':{'style':'dark'}},{'c':'showTab','p':{'targetTab':'after'}}]}");
        assertTrue(logged("There is no implementation for command 'setConnectionLossMonitoringEnabled' in this version."));
        assertTrue(logged("There is no implementation for command 'terminateApp' in this version."));
        assertFalse(logged("failed"));
        assertFalse(activity.isFinishing());
        assertEquals("after", visibleTab());
    }

    @Test
    public void confirmDialogHoldsCollectionsUntilAButtonIsClicked() {
        // Showing the dialog marks the core busy, so the next collection is held instead of run.
        new ConfirmDialogHost(activity).show("Leave the page?");
        assertTrue(AppCore.getInstance().busy);
        send("{'ver':'3.0','cmds':[{'c':'showTab','p':{'targetTab':'held'}}]}");
        assertEquals("main", visibleTab());

        // Clicking a button unlocks the core; idling the looper then lets the held collection
        // switch to tab held.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppCore.getInstance().busy);
        assertEquals("held", visibleTab());
    }
}
