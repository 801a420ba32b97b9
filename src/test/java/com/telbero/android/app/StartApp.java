/*
 * Uses Robolectric's shadows in place of the web engine and the camera. The SGAndroid interface
 * registered on the start page's WebView receives each collection just as page JavaScript would.
 * The loaded set is kept across collections, so each page gets its load callbacks only once even
 * as the controller's page list grows. After each collection the main looper is run idle before
 * new pages are loaded.
 */
package com.telbero.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.google.gson.Gson;
import com.telbero.android.lib.view.custom.SGWebView;

import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app and sends it the command collections of the file that -Dcommands names, from the
 * start page, with a grey camera frame after each while the scanner is open; prints the log and the last script that each page evaluated. Not a test: plain
 * `mvn test` skips it. Run: mvn test -Dtest=StartApp -Dcommands=examples/commands.json
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final Set<SGWebView> loaded = new HashSet<SGWebView>();

    private AppActivity activity;

    @Test
    public void run() throws Exception {
        // Sends Log output to stdout so it appears in the run's console.
        ShadowLog.stream = System.out;
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        loadPages();
        // The file must hold a JSON array; each element is one command collection, which Gson
        // turns back into JSON text before sending.
        List<?> collections = new Gson().fromJson(new FileReader(System.getProperty("commands")), List.class);
        for (Object collection : collections) {
            // The start page is fetched anew on each pass as the first child of the main tab's
            // view.
            SGWebView start = (SGWebView) activity.tabController.tab(AppActivity.MAIN_TAB).getChildAt(0);
            System.out.println("== performCommands " + new Gson().toJson(collection));
            ((SGWebView.CommandInterface) shadowOf(start).getJavascriptInterface("SGAndroid"))
                    .performCommands(new Gson().toJson(collection));
            // Runs the main-looper tasks that fall due within one simulated minute, so delayed
            // work from the commands is done before pages are loaded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            loadPages();
            Camera camera = activity.controller.scanner.camera;
            if (camera != null) {
                // plays the camera: a grey preview frame (NV21)
                Camera.Size size = camera.getParameters().getPreviewSize();
                // NV21 needs width*height*3/2 bytes; setting every byte to 128 gives mid-grey luma
                // and neutral chroma.
                byte[] frame = new byte[size.width * size.height * 3 / 2];
                Arrays.fill(frame, (byte) 128);
                shadowOf(camera).invokePreviewCallback(frame);
            }
        }
        System.out.println("== visible tab: " + activity.tabController.visibleTab + ", title: " + activity.getTitle());
        for (SGWebView page : activity.controller.pages) {
            System.out.println("== " + page.getWebViewIdentifier() + " (" + page.getNavigationStackTarget() + ") "
                    + page.getmSrc() + " evaluated last: " + shadowOf(page).getLastEvaluatedJavascript());
        }
    }

    /**
     * Plays the web engine: each open page starts and finishes loading once.
     */
    private void loadPages() {
        // Iterates over a copy, so the loop is not affected if loading changes controller.pages.
        for (SGWebView page : new ArrayList<SGWebView>(activity.controller.pages)) {
            // Set.add returns false for a page already seen, so each page is loaded once across
            // all collections.
            if (loaded.add(page)) {
                AppTestBase.load(page);
            }
        }
    }
}
