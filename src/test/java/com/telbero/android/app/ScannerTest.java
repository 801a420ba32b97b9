/*
 * Drives the scanner controller with JSON command collections and with made-up NV21 camera frames
 * fed through Robolectric's camera shadow, then checks the JavaScript that each scanner page
 * evaluates. A test must run openScanner and load its page before it sends setScannerMode or
 * scannerCaptureImage, because the results are read back from that page with script. frame builds
 * the input pictures: a single flat colour, with a real QR code drawn in by ZXing when text is
 * given, so recognition and capture work on known pixels.
 */
package com.telbero.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.controller.scanner.ScannerController;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class ScannerTest extends AppTestBase {

    /**
     * The frame size used by frame; the NV21 buffer length follows from it: 640*480 luma bytes
     * plus half as many chroma bytes, 460800 bytes in all.
     */
    private static final int WIDTH = 640;

    private static final int HEIGHT = 480;

    private ScannerController scanner() {
        return activity.controller.scanner;
    }

    private SGWebView openScanner(String modes) {
        // modes is pasted in as raw JSON, so callers pass an object literal such as {} or
        // {'imageCapturing':'on'}.
        send("{'ver':'3.0','cmds':[{'c':'openScanner','p':{'src':'https://shop.example/scan','modes':" + modes + "}}]}");
        // The page is loaded at once so that later events reach it; WebViewEventBridgeTest shows
        // that events are held until the page has loaded.
        load(scanner().page);
        return scanner().page;
    }

    /**
     * An NV21 preview frame of one colour (luma y, chroma u and v), with the text's QR code in it
     * unless text is null.
     */
    private static byte[] frame(int y, int u, int v, String text) throws Exception {
        // NV21 holds a full-size Y plane followed by interleaved chroma at quarter resolution, so
        // each pixel takes 3/2 bytes.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) y);
        for (int i = WIDTH * HEIGHT; i < frame.length; i += 2) {
            // NV21 puts V before U in each chroma pair, so the even offset gets v.
            frame[i] = (byte) v;
            frame[i + 1] = (byte) u;
        }
        if (text != null) {
            // A 400x400 code placed at column 120 and row 40 ends at column 520 and row 440, so it
            // is centred in the 640x480 frame with a margin on every side.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int row = 0; row < 400; row++) {
                for (int column = 0; column < 400; column++) {
                    // BitMatrix.get takes x first, so column comes before row; set modules become
                    // black (luma 0) and the rest white (255), and only the Y plane is written.
                    frame[(row + 40) * WIDTH + column + 120] = (byte) (code.get(column, row) ? 0 : 255);
                }
            }
        }
        return frame;
    }

    @Test
    public void openScannerShowsTheScannerPageInVersions11And30() {
        // The same command is checked under protocol versions 1.1 and 3.0, and each pass reads the
        // page anew from the controller.
        for (String version : new String[] {"1.1", "3.0"}) {
            send("{'ver':'" + version + "','cmds':[{'c':'openScanner','p':{'src':'https://shop.example/scan',"
                    + "'eventParams':{'mode':'pay'},'modes':{'imageCapturing':'on'}}}]}");
            SGWebView page = scanner().page;
            assertEquals("https://shop.example/scan", shadowOf(page).getLastLoadedUrl());
            assertEquals("scanner", page.getWebViewType());
            assertEquals(View.VISIBLE, ((View) page.getParent()).getVisibility());
            assertTrue(scanner().imageCapturing);
            load(page);
            // eventParams comes back to the page as a jsonEvent once the page has loaded.
            assertEquals("SGEvent.jsonEvent({\"mode\":\"pay\"});", script(page));
        }
        SGWebView page = scanner().page;
        // An openScanner without src is logged as invalid and must leave the previous page in
        // place.
        send("{'ver':'3.0','cmds':[{'c':'openScanner','p':{'animation':'fade'}}]}");
        assertTrue(logged("The command 'openScanner' is not valid."));
        assertEquals(page, scanner().page);
    }

    @Test
    public void setScannerModeTurnsRecognitionOnAndOff() throws Exception {
        SGWebView page = openScanner("{}");
        send("{'ver':'3.0','cmds':[{'c':'setScannerMode','p':{'barcodeRecognition':'on'}}]}");
        // A white frame holding the QR code of hello-123; with recognition on, the decoded text
        // and ZXing's format name are sent to the page.
        shadowOf(scanner().camera).invokePreviewCallback(frame(255, 128, 128, "hello-123"));
        assertEquals("SGEvent.scannerDidScan({\"format\":\"QR_CODE\",\"code\":\"hello-123\"});", script(page));

        send("{'ver':'3.0','cmds':[{'c':'setScannerMode','p':{'barcodeRecognition':'off'}}]}");
        shadowOf(scanner().camera).invokePreviewCallback(frame(255, 128, 128, "other"));
        // With recognition off, the new code must not reach the page, so the last script is still
        // the earlier event.
        assertFalse(script(page).contains("other"));

        send("{'ver':'3.0','cmds':[{'c':'setScannerMode','p':{'cardRecognition':'on'}}]}");
        // The page receives the bare string creditCardScannerIsNotSupported rather than an SGEvent
        // call.
        assertEquals("creditCardScannerIsNotSupported", script(page));
        // Under version 2.0 the test expects both flags to be true afterwards, so cardRecognition
        // stays on from the earlier command even though this one says off.
        send("{'ver':'2.0','cmds':[{'c':'setScannerMode','p':{'barcodeRecognition':'on','cardRecognition':'off'}}]}");
        assertTrue(scanner().barcodeRecognition);
        assertTrue(scanner().cardRecognition);
    }

    @Test
    public void scannerCaptureImageSendsTheLastFrameScaled() throws Exception {
        SGWebView page = openScanner("{'imageCapturing':'on'}");
        // pure red in YUV
        shadowOf(scanner().camera).invokePreviewCallback(frame(76, 85, 255, null));
        // Asks for a 32x24 PNG; the result comes as one SGEvent call, and its JSON argument is cut
        // out between the first '(' and the last ')'.
        send(page, "{'ver':'3.0','cmds':[{'c':'scannerCaptureImage','p':{'requestId':'r1','width':32.0,'height':24.0,'format':'png'}}]}");
        String script = script(page);
        JSONObject result = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        assertEquals("r1", result.getString("requestId"));
        assertEquals("png", result.getString("format"));
        byte[] png = Base64.decode(result.getString("imageData"), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(32, image.getWidth());
        assertEquals(24, image.getHeight());
        int pixel = image.getPixel(5, 5);
        // Red must be above 240 and green and blue below 15, which allows for rounding in the
        // YUV-to-RGB conversion and the scaling; the message shows the pixel in hex.
        assertTrue(Integer.toHexString(pixel), (pixel >> 16 & 0xff) > 240 && (pixel >> 8 & 0xff) < 15 && (pixel & 0xff) < 15);

        // When image capturing is turned off in the same collection, the capture that follows has
        // nothing to send, logs No image to capture and evaluates no r2 result.
        send(page, "{'ver':'3.0','cmds':[{'c':'setScannerMode','p':{'imageCapturing':'off'}},"
                + "{'c':'scannerCaptureImage','p':{'requestId':'r2','width':32.0,'height':24.0}}]}");
        assertTrue(logged("No image to capture"));
        // The same command is sent straight to the command handler with null as the second
        // argument instead of through the page, and there it is logged as not valid.
        SGCommandHandler.getInstance().performCommandsFromCommandCollection(new Gson().fromJson("{'ver':'3.0','cmds':"
                + "[{'c':'scannerCaptureImage','p':{'requestId':'r3','width':32.0,'height':24.0}}]}", Map.class), null);
        assertTrue(logged("The command 'scannerCaptureImage' is not valid."));
        assertFalse(script(page).contains("r2"));
    }
}
