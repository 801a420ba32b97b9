package com.telbero.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class AppActivityTest extends AppTestBase {

    @Test
    public void startOpensTheStartPageAsRootOfTheMainTab() {
        assertSame(activity, AppActivityHolder.get());
        assertEquals(activity.getString(R.string.start_url), shadowOf(top("main")).getLastLoadedUrl());
        assertEquals("main", activity.tabController.visibleTab);
    }
}
