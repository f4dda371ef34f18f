/*
 * Checks, under Robolectric, the two ways the app starts. Launching MainActivity loads the bundled
 * page with the bridge and the speech engine in place. A boot broadcast starts ServiceClassName.
 * Device supplies the launch. The shadows of the WebView and the Application show what happened.
 */
package com.galveVex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as a phone starts it: the launcher, and the service at boot. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launchLoadsTheLocalPageWithTheBridgeAndSpeech() throws Exception {
        MainActivity activity = Device.launch();
        WebView webView = Device.webView(activity);

        // The page comes from the APK's assets and not from the network.
        assertEquals("file:///android_asset/local_test.html", shadowOf(webView).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("local_test.html")) {
            // The page must define getResponse, because the app calls it with results such as a
            // scanned code.
            assertTrue(new String(page.readAllBytes(), UTF_8).contains("function getResponse("));
        }
        assertTrue(shadowOf(webView).getJavascriptInterface("app") instanceof MainActivity.JsInterface);
        assertNotNull(activity.tts);
    }

    @Test
    public void bootCompletedStartsThePushService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is only queued on the main looper; without idling, the receiver has not
        // run and no service would be recorded as started.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ServiceClassName.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
