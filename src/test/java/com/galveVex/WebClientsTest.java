/*
 * Exercises the WebViewClient, WebChromeClient and DownloadListener that MainActivity puts on its
 * WebView. The tests call their callbacks directly, with no real page. The shadows show what
 * followed: loaded URLs and headers, started intents, activity results fed back through
 * receiveResult, toasts, and the grants or denials given to the page. Each test starts from a
 * newly launched activity.
 */
package com.galveVex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the WebView's clients and download listener do for the page. */
@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        activity = Device.launch();
        webView = Device.webView(activity);
    }

    @Test
    public void navigationLoadsTheUrlWithTheDeviceHeaders() throws Exception {
        // The address and SSID set here are the ones expected in the headers below.
        Device.connectWifi("Home", "192.0.2.23", "192.0.2.1");
        String site = ServiceClassName.MainURL + "app";
        // For a URL under MainURL, the client returns true and loads the URL itself with extra
        // headers.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, site));

        assertEquals(site, shadowOf(webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        assertEquals("Android", headers.get("APK-OS"));
        assertEquals("192.0.2.23", headers.get("APK-LocalIPv4"));
        // The SSID keeps the quotes that WifiInfo puts around it.
        assertEquals("\"Home\"", headers.get("APK-WiFiSSID"));
        assertEquals(Device.bridge(activity).GetUID(), headers.get("APK-UID"));
        assertEquals("1.8.4", headers.get("APK-VER"));

        // A page of another site opens outside the app, away from the bridge and the headers.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://news.example/"));
        // The WebView did not load the other site; its URL went out in a view intent instead.
        assertEquals(site, shadowOf(webView).getLastLoadedUrl());
        assertEquals(Uri.parse("https://news.example/"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backWarnsOnceThenLeaves() {
        // Even with history to go back to, the first back press only warns.
        shadowOf(webView).setCanGoBack(true);
        // A tap gives the page focus on a phone; Robolectric's WebView takes none by itself.
        ReflectionHelpers.callInstanceMethod(View.class, webView, "handleFocusGainInternal",
                ReflectionHelpers.ClassParameter.from(int.class, View.FOCUS_DOWN),
                ReflectionHelpers.ClassParameter.from(Rect.class, null));
        activity.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadOfADataUrlIsSavedWhereTheUserChooses() throws Exception {
        String csv = "door,state\ngarage,open 50%+\n";
        // The filename parameter becomes the title suggested to the user, and the base64 part
        // becomes the file's bytes.
        String url = "data:text/csv;filename=doors.csv;base64," + Base64.encodeToString(csv.getBytes(UTF_8), Base64.NO_WRAP);
        // The arguments are url, user agent, content disposition, MIME type and length; only the
        // URL and type are given real values.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", "text/csv", url.length());

        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, ask.intent.getAction());
        assertEquals("doors.csv", ask.intent.getStringExtra(Intent.EXTRA_TITLE));
        File chosen = new File(activity.getCacheDir(), "doors.csv");
        // The result hands back the location the user picked, and the app writes the decoded bytes
        // there.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));

        assertEquals(csv, new String(Files.readAllBytes(chosen.toPath()), UTF_8));
        assertEquals("Export Success", ShadowToast.getTextOfLatestToast());

        // Without base64 the text is percent-encoded, where '+' stands for itself.
        url = "data:text/csv;filename=sum.csv,1+1%3D2";
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", "text/csv", url.length());
        ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("sum.csv", ask.intent.getStringExtra(Intent.EXTRA_TITLE));
        chosen = new File(activity.getCacheDir(), "sum.csv");
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertEquals("1+1=2", new String(Files.readAllBytes(chosen.toPath()), UTF_8));
    }

    @Test
    public void fileChooserHandsThePickedImageOrNothingToThePage() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> received = new ArrayList<>();
        // Returning true means the app keeps the callback and must answer it later.
        assertTrue(chrome.onShowFileChooser(webView, received::add, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps a picker intent limited to images.
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image arrives as a one-element array.
        assertArrayEquals(new Uri[] {picked}, received.get(0));

        chrome.onShowFileChooser(webView, received::add, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // Cancelling still answers the page, with null instead of an array.
        assertNull(received.get(1));
    }

    @Test
    public void mediaRequestsOfTheAppsPagesAreGrantedAndOtherSitesDenied() {
        String[] wanted = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        List<String> answers = new ArrayList<>();
        // The app's own asset page is granted what it asks for; the other site is denied.
        for (String origin : new String[] {"file:///android_asset/local_test.html", "https://news.example/"}) {
            shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                @Override
                public Uri getOrigin() {
                    return Uri.parse(origin);
                }

                @Override
                public String[] getResources() {
                    return wanted;
                }

                @Override
                public void grant(String[] resources) {
                    answers.add(String.join(",", resources));
                }

                @Override
                public void deny() {
                    answers.add("denied");
                }
            });
        }
        // The grant returns exactly the resources requested, in their order.
        assertEquals(Arrays.asList(String.join(",", wanted), "denied"), answers);
    }
}
