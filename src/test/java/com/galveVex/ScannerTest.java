/*
 * Opens the QR scanner through the bridge and checks that a scanner view and a back button are
 * laid over the page. A decoded preview frame must reach the page as a base64 callback and close
 * the scanner. Back, the button, or pausing the activity must also close it. Test frames are drawn
 * with ZXing's QRCodeWriter into an NV21 buffer and fed straight to onPreviewFrame, so no real
 * camera image is needed.
 */
package com.galveVex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/** The QR scanner over the page, and back while it is open. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainActivity.JsInterface bridge;
    private FrameLayout content;

    @Before
    public void setUp() {
        // The controller is kept so a test can pause the activity.
        controller = Device.start();
        activity = controller.get();
        bridge = Device.bridge(activity);
        content = activity.findViewById(android.R.id.content);
    }

    /** Opens the scanner on a phone with a back camera that the user let the app use. */
    private ZXingScannerView openScanner() throws InterruptedException {
        // Without this grant, scanQR returns false.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // ShadowCamera needs camera info for id 0 before that camera can be opened.
        ShadowCamera.addCameraInfo(0, back);
        assertTrue(bridge.scanQR());
        // The content holds one child before the scanner opens. The scanner becomes child 1 and
        // the back button child 2.
        assertEquals(3, content.getChildCount());
        assertEquals("<  BACK", ((Button) content.getChildAt(2)).getText().toString());
        ZXingScannerView scanner = (ZXingScannerView) content.getChildAt(1);
        // The camera opens on the scanner's own thread, which then lays out the preview on the main one.
        long end = System.currentTimeMillis() + 5000;
        while (scanner.getChildCount() == 0 && System.currentTimeMillis() < end) {
            // idleFor also advances the looper clock by 100 ms. The loop stops once the preview
            // child appears or after 5 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return scanner;
    }

    @Test
    public void withoutCameraPermissionTheScannerStaysClosed() {
        assertFalse(bridge.scanQR());
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void aScannedCodeGoesToThePageAndTheScannerCloses() throws Exception {
        ZXingScannerView scanner = openScanner();
        // The camera is opened here only to read the preview size that the frame must match.
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The user holds the code inside the viewfinder.
        Rect finder = scanner.getFramingRectInPreview(size.width, size.height);
        scanner.onPreviewFrame(frame("garage-door-7", size.width, size.height, finder), camera);
        // This runs the handling of the decoded result that the scan posts to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // NO_WRAP keeps any line break out of the base64 text, which ends up inside a
        // single-quoted JavaScript string.
        String code = Base64.encodeToString("garage-door-7".getBytes(UTF_8), Base64.NO_WRAP);
        assertEquals("getResponse('{\"ACTION\":\"SCANNEDQR\",\"CALLBACK\":\"" + code + "\"}')",
                shadowOf(Device.webView(activity)).getLastEvaluatedJavascript());
        assertFalse(activity.scannerOpened);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void backItsButtonOrLeavingTheAppCloseTheScanner() throws Exception {
        openScanner();
        activity.onBackPressed();
        assertFalse(activity.scannerOpened);
        assertEquals(1, content.getChildCount());
        // Back with the scanner open closes only the scanner; the activity keeps running.
        assertFalse(activity.isFinishing());

        openScanner();
        assertTrue(content.getChildAt(2).performClick());
        assertFalse(activity.scannerOpened);
        assertEquals(1, content.getChildCount());

        openScanner();
        // Pausing the activity, as when the user leaves the app, closes the scanner too.
        controller.pause();
        assertFalse(activity.scannerOpened);
        assertEquals(1, content.getChildCount());
    }

    /** A camera preview frame (NV21) showing the QR code of the text in the middle of the area. */
    private static byte[] frame(String text, int width, int height, Rect area) throws Exception {
        // The code's side is 4/5 of the finder's smaller side, leaving a margin. For example, a
        // 500x400 finder gives 400*4/5 = 320.
        int side = Math.min(area.width(), area.height()) * 4 / 5;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds width*height luma bytes, then half as many interleaved chroma bytes. For
        // example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Luma starts white (255), and chroma at 128 carries no colour.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // The finder rectangle is in preview pixels, so centring on it places the code inside the
        // viewfinder.
        int left = area.centerX() - code.getWidth() / 2;
        int top = area.centerY() - code.getHeight() / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Each dark module becomes a black luma byte at row (top + y), column (left + x).
                if (code.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }
}
