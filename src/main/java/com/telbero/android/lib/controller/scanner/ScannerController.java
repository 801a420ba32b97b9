/*
 * Runs the camera preview behind a scanner web page in its own layer: open builds the page, starts
 * the camera and applies the modes, and close hides the layer and stops both. Each preview frame
 * reaches onPreviewFrame, where it is kept as the latest frame and, with barcode recognition on,
 * decoded with ZXing and reported to the page. captureImage converts that kept NV21 frame to ARGB,
 * then scales and compresses it for the page.
 */
package com.telbero.android.lib.controller.scanner;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telbero.android.lib.controller.logging.ErrorReporter;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * The scanner: a "scanner" page over the camera preview. With barcode recognition on, each preview
 * frame is decoded; with image capturing on, the last frame can be captured. This build has no card
 * reader, so card recognition only tells the page that it is not supported.
 */
public class ScannerController implements Camera.PreviewCallback {

    private static final String ON = "on";

    public String tag = getClass().getSimpleName();

    public boolean barcodeRecognition;

    public boolean imageCapturing;

    public boolean cardRecognition;

    /**
     * The scanner page while the scanner is open.
     */
    public SGWebView page;

    private final SGActivityAbstract activity;

    private final FrameLayout layer;

    private final SurfaceView preview;

    public Camera camera;

    /**
     * Replaced on every preview callback and cleared by close. Its width and height come from the
     * preview size read when the camera opened.
     */
    private byte[] frame;

    private int frameWidth;

    private int frameHeight;

    public ScannerController(SGActivityAbstract activity, FrameLayout layer) {
        this.activity = activity;
        this.layer = layer;
        // The preview surface is added once and stays in the layer, and scanner pages added later
        // sit above it.
        preview = new SurfaceView(activity);
        layer.addView(preview);
    }

    /**
     * Shows the scanner layer with a page loading src over the camera preview.
     */
    public void open(String src, String eventParams, String animation, Map modes) {
        // Releasing first means a second open drops the earlier camera and page before making new
        // ones.
        release();
        page = new SGWebView(activity, "scanner", src, null, true);
        layer.addView(page);
        layer.setVisibility(View.VISIBLE);
        if ("fade".equals(animation)) {
            layer.startAnimation(SGActivityAbstract.fadeIn(SGActivityAbstract.FADE_MILLIS));
        }
        page.open(src);
        try {
            if (eventParams != null) {
                // A JSONException from eventParams or any camera failure is caught below and only
                // reported. The page stays shown, and the modes are still applied afterwards.
                page.bridge.sendJsonEvent(new JSONObject(eventParams));
            }
            camera = Camera.open();
            Camera.Size size = camera.getParameters().getPreviewSize();
            frameWidth = size.width;
            frameHeight = size.height;
            camera.setPreviewDisplay(preview.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            ErrorReporter.report(tag, "The scanner could not start.", e);
        }
        if (modes != null) {
            setModes((String) modes.get("barcodeRecognition"), (String) modes.get("imageCapturing"),
                    (String) modes.get("cardRecognition"));
        }
    }

    /**
     * Sets each mode: "on" turns it on, another value off, null leaves it as it is.
     */
    public void setModes(String barcode, String image, String card) {
        if (barcode != null) {
            // For example, setModes("on", null, "off") turns barcode recognition on, leaves image
            // capturing unchanged and turns card recognition off.
            barcodeRecognition = ON.equals(barcode);
        }
        if (image != null) {
            imageCapturing = ON.equals(image);
        }
        if (card != null) {
            cardRecognition = ON.equals(card);
            // Each time card recognition is switched on with a page open, the page is told it is
            // unsupported, yet the flag still reads true.
            if (cardRecognition && page != null) {
                page.bridge.notifyCreditCardScannerNotSupported();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame is kept even when barcode recognition is off, so captureImage works on its
        // own.
        frame = data;
        if (barcodeRecognition && page != null) {
            try {
                Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(data, frameWidth, frameHeight, 0, 0, frameWidth, frameHeight, false))));
                page.bridge.scannerDidScan(result.getBarcodeFormat().name(), result.getText());
            } catch (ReaderException e) {
                // no code in this frame
            }
        }
    }

    /**
     * Sends the last preview frame, scaled to width x height, to the scanner page as png or jpeg
     * (when format is not png), base64 encoded.
     */
    public void captureImage(String requestId, int width, int height, String format) {
        if (!imageCapturing || frame == null || page == null) {
            Logger.warn(tag, "No image to capture: image capturing is off or no frame has arrived.");
            return;
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(argb(frame, frameWidth, frameHeight),
                frameWidth, frameHeight, Bitmap.Config.ARGB_8888), width, height, true);
        // The format match ignores case, so "PNG" gives png while "webp" or null falls back to
        // jpeg. The quality of 90 only affects jpeg.
        boolean png = "png".equalsIgnoreCase(format);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        page.bridge.scannerDidCaptureImage(requestId, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP),
                png ? "png" : "jpeg");
    }

    /**
     * Converts an NV21 frame (the luma plane, then interleaved V and U for each 2x2 block) to ARGB.
     */
    static int[] argb(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                // The chroma row is y/2 because each V,U pair covers two rows, and x & ~1 rounds x
                // down to the pair's even column. For example, with width 4 and height 2, pixel
                // (3,1) gives uv = 8 + 0*4 + 2 = 10, so V is nv21[10] and U is nv21[11].
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // For example, luma 100, v 20 and u 0 give red 100 + 28.04, which channel
                // truncates to 128.
                pixels[y * width + x] = 0xff000000 | channel(luma + 1.402 * v) << 16
                        | channel(luma - 0.344 * u - 0.714 * v) << 8 | channel(luma + 1.772 * u);
            }
        }
        return pixels;
    }

    private static int channel(double value) {
        // Clamps to 0..255 before truncating, so 300.5 becomes 255 and -3 becomes 0.
        return (int) Math.max(0, Math.min(255, value));
    }

    /**
     * Hides the scanner, stops the camera and clears the modes.
     */
    public void close() {
        // Clearing the modes means the next open starts with all of them off unless modes are
        // passed in.
        release();
        layer.setVisibility(View.GONE);
        frame = null;
        barcodeRecognition = imageCapturing = cardRecognition = false;
    }

    /**
     * Stops the camera and drops the scanner page.
     */
    private void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (page != null) {
            layer.removeView(page);
            page.destroy();
            page = null;
        }
    }
}
