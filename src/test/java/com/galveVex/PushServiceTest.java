/*
 * Runs ServiceClassName against a PushServer on a local port. The server holds JSON messages
 * queued for the id "u1". The tests check the notifications posted, the request URLs, and the
 * cases where no request goes out. setUp resets the service's static fields, sets the PSH cookie
 * and puts the app in the background, which is when the service polls. The service's timer posts
 * its work to the main looper, so waitFor and runFor keep idling that looper in real time until a
 * condition or a deadline is met.
 */
package com.galveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.CookieManager;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pushserver.PushServer;

/** The service polls the push server (the stand-in in stubs/) and shows what it answers. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private PushServer server;
    private ServiceController<ServiceClassName> service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which port() then reports.
        server = new PushServer(0);
        ServiceClassName.MainURL = "http://127.0.0.1:" + server.port() + "/";
        // The fields are static, so each test starts them afresh: a poll on every one-second tick.
        ServiceClassName.NOTIFY_INTERVAL = 1;
        ServiceClassName.NOTIFY_PASSED = 0;
        ServiceClassName.LastFGTime = 0;
        ServiceClassName.isURLbusy = false;
        ServiceClassName.LastNotificationTEXT = "";
        ServiceClassName.LastNotificationTEXTHTML = "";
        // The cookie gives the service its id; it shows up as psh=u1 in the request.
        CookieManager.getInstance().setCookie(ServiceClassName.MainURL, "PSH=u1");
        Device.setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    @After
    public void tearDown() {
        // service is still null if a test failed before startService. Destroying it stops the
        // timer from polling into the next test.
        if (service != null) service.destroy();
        server.stop();
    }

    private void startService() {
        service = Robolectric.buildService(ServiceClassName.class).create();
    }

    /** Runs what the service's timer posts to the main looper until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // There is a 20-second cap, after which the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the timer thread real time to tick between idles.
            Thread.sleep(50);
        }
    }

    private void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // This reuses waitFor with a condition on time alone, so the looper is pumped for the
        // whole span.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private Notification shown(int id) {
        return shadowOf(manager).getNotification(id);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void queuedMessageIsShownAsANotification() throws Exception {
        server.queue("u1", "{\"Title\":\"Gate\",\"Text\":\"Gate opened\",\"NotificationSound\":\"1\"}");
        startService();
        waitFor(() -> shown(0) != null);

        assertEquals("Gate", shown(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Gate opened", text(shown(0)));
        // NotificationSound "1" gives the default notification sound.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), shown(0).sound);
        // The request carries psh, a numeric ts, a tz that may be negative, and ft.
        assertTrue(server.requests().get(0),
                server.requests().get(0).matches("/iot/superlift/push/\\?psh=u1&ts=\\d+&tz=-?\\d+&ft=0"));
    }

    @Test
    public void textIsAppendedOrReplacedAndOnlyAPositiveIntervalApplies() throws Exception {
        // PoolInterval 0 leaves the one-second interval alone.
        server.queue("u1", "{\"Title\":\"T\",\"Text\":\"one\",\"TextHTML\":\"<b>one</b>\",\"PoolInterval\":0}");
        // ClearOldNotifications "0" appends this text to the last one. The short text joins with "
        // | " ("one | two"), and the big text joins with a newline.
        server.queue("u1", "{\"Title\":\"T\",\"Text\":\"two\",\"TextHTML\":\"two\",\"ClearOldNotifications\":\"0\",\"NID\":1}");
        // With no ClearOldNotifications, "three" replaces the old text, and PoolInterval 2 becomes
        // the new interval.
        server.queue("u1", "{\"Title\":\"T\",\"Text\":\"three\",\"NID\":2,\"PoolInterval\":2}");
        startService();

        waitFor(() -> shown(1) != null);
        assertEquals("one | two", text(shown(1)));
        assertEquals("one\ntwo", shown(1).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(1, ServiceClassName.NOTIFY_INTERVAL);
        waitFor(() -> shown(2) != null);
        assertEquals("three", text(shown(2)));
        assertEquals(2, ServiceClassName.NOTIFY_INTERVAL);
    }

    @Test
    public void clearAllRemovesWhatIsShownAndPostsNothing() throws Exception {
        server.queue("u1", "{\"Title\":\"T\",\"Text\":\"one\"}");
        server.queue("u1", "{\"Title\":\"T\",\"Text\":\"two\",\"NID\":1,\"ClearAll\":\"1\"}");
        server.queue("u1", "{\"Title\":\"T\",\"Text\":\"three\",\"NID\":2}");
        startService();
        waitFor(() -> shown(2) != null);

        // The ClearAll message removes notification 0 and posts nothing itself, so only NID 2
        // remains.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void noRequestInTheForegroundWithoutTheCookieOrOffline() throws Exception {
        server.queue("u1", "{\"Title\":\"T\",\"Text\":\"one\"}");
        Device.setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        startService();
        // In the foreground, a tick records LastFGTime instead of polling; its change proves a
        // tick ran.
        waitFor(() -> ServiceClassName.LastFGTime != 0);
        assertTrue(server.requests().isEmpty());

        Device.setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        CookieManager.getInstance().removeAllCookies(null);
        // 2.5 seconds covers at least two one-second ticks.
        runFor(2500);
        assertTrue(server.requests().isEmpty());
        // A PSH cookie with no value gives no id either, and no error.
        CookieManager.getInstance().setCookie(ServiceClassName.MainURL, "PSH=");
        // getCookie returns an empty string for the empty value; it does not throw.
        assertEquals("", service.get().new TimeDisplayTimerTask().getCookie(ServiceClassName.MainURL, "PSH"));

        CookieManager.getInstance().setCookie(ServiceClassName.MainURL, "PSH=u1");
        // A null active network means the phone is offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        runFor(2500);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aStalledPollTimesOutAndADestroyedServicePollsNoMore() throws Exception {
        String serverURL = ServiceClassName.MainURL;
        try (ServerSocket stalled = new ServerSocket(0)) {
            // Takes the connection and never answers.
            ServiceClassName.MainURL = "http://127.0.0.1:" + stalled.getLocalPort() + "/";
            CookieManager.getInstance().setCookie(ServiceClassName.MainURL, "PSH=u1");
            startService();
            // isURLbusy shows that the poll to the silent socket is in flight. The wait below
            // stays inside the try, so the socket is still open and the poll can only end by its
            // own timeout.
            waitFor(() -> ServiceClassName.isURLbusy);
            // Once the stalled poll gives up, the next one goes out.
            ServiceClassName.MainURL = serverURL;
            waitFor(() -> !server.requests().isEmpty());
        }

        service.destroy();
        // The first 1.5 seconds let any poll already under way land. After that, the count must
        // stay the same for 2.5 seconds.
        runFor(1500);
        int polls = server.requests().size();
        runFor(2500);
        assertEquals(polls, server.requests().size());
    }
}
