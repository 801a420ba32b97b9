/*
 * Maps the library's user-facing message names onto the app's string resource ids; here there is
 * only the boot loading text.
 */
package com.telbero.android.lib;

import com.telbero.android.app.R;

/**
 * Ids of the string resources that the library shows to the user.
 */
public final class Messages {

    public static final int bootAppDataIsLoading = R.string.bootAppDataIsLoading;

    private Messages() {
    }
}
