/*
 * Checks the state right after startup, and that a boot collection stored by one activity is
 * replayed when a new activity starts.
 */
package com.telbero.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppActivityTest extends AppTestBase {

    @Test
    public void startOpensTheStartPageAsRootOfTheMainTab() {
        assertSame(activity, AppActivityHolder.get());
        assertEquals(activity.getString(R.string.start_url), shadowOf(top("main")).getLastLoadedUrl());
        assertEquals("main", activity.tabController.visibleTab);
    }

    @Test
    public void laterStartReplaysTheCachedBootCollection() {
        // The boot collection is stored under its identifier, so the activity built next finds it
        // and shows tab home without any page sending it.
        send("{'ver':'2.0','cmds':[{'c':'bootApp','p':{'identifier':'boot','cmds':[{'c':'showTab','p':{'targetTab':'home'}}]}}]}");
        AppActivity later = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals("home", later.tabController.visibleTab);
    }
}
