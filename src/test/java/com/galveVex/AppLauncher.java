package com.galveVex;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its Android host here, as a phone would: launches MainActivity,
 * prints the page it loaded and whether the bridge is there, then delivers BOOT_COMPLETED and
 * prints the service that BootUpReceiver started. Given -Dpush=URL of a push server and -Dpsh=ID,
 * it also signs in (the PSH cookie), runs that service with the app in the background for
 * -Dseconds (15 by default) and prints each notification it posts. The README's start command runs
 * it; its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebView webView = Device.webView(Device.launch());
        System.out.println("Screen loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Bridge app registered: " + (shadowOf(webView).getJavascriptInterface("app") != null));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started at boot: " + shadowOf(app).getNextStartedService().getComponent().getClassName());

        String push = System.getProperty("push");
        if (push == null) return;
        ServiceClassName.MainURL = push;
        CookieManager.getInstance().setCookie(push, "PSH=" + System.getProperty("psh"));
        Device.setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        Robolectric.buildService(ServiceClassName.class).create();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Set<Notification> printed = Collections.newSetFromMap(new IdentityHashMap<>());
        long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 15);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification n : new ArrayList<>(shadowOf(manager).getAllNotifications())) {
                if (printed.add(n)) {
                    System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
            Thread.sleep(100);
        }
    }
}
