/*
 * Calls the JsInterface methods directly, as the page would, on an activity freshly launched for
 * each test. It checks their effects through Robolectric shadows: started intents, written files,
 * spoken text and permission requests. As these tests check them, the int results are 1 for done,
 * 0 for refused or not done, and -1 for a permission the user refused for good.
 */
package com.galveVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The page's calls on the bridge `app`. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private MainActivity.JsInterface bridge;

    @Before
    public void setUp() {
        activity = Device.launch();
        bridge = Device.bridge(activity);
    }

    @Test
    public void identityIsTheSameOnEachCallAndTheVersionIsGiven() {
        String uid = bridge.GetUID();
        assertEquals(uid, bridge.GetUID());
        // The id keeps its value between calls and has three dash-separated parts.
        assertEquals(3, uid.split("-").length);
        assertEquals("1.8.4", bridge.GetAppVer());
    }

    @Test
    public void loadexternalOpensTheLinkOutsideTheApp() {
        bridge.loadexternal("https://iot.example/help");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://iot.example/help"), view.getData());
    }

    @Test
    public void apkinstallWritesInsideTheAppFolderAndStartsTheInstaller() throws Exception {
        // Storage permission is granted first, as a phone's user would grant it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] apk = {80, 75, 3, 4};
        assertEquals(1, bridge.apkinstall("door.apk", apk, apk.length));
        File written = new File(activity.getExternalFilesDir(null), "door.apk");
        assertArrayEquals(apk, Files.readAllBytes(written.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(written), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // With "..", the name would resolve to the parent of the app folder. apkinstall returns 0,
        // writes nothing there and starts no installer.
        assertEquals(0, bridge.apkinstall("../outside.apk", apk, apk.length));
        assertFalse(new File(activity.getExternalFilesDir(null).getParentFile(), "outside.apk").exists());
        // The installer intent was already taken off the queue above, so null here means the
        // refused name started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void speakSpeaksUntilMuted() {
        ShadowTextToSpeech tts = shadowOf(activity.tts);
        bridge.speak("Gate opened");
        bridge.speak_mute(true);
        bridge.speak("Gate closed");

        // Only text spoken before the mute reaches the engine, and muting also stops it.
        assertEquals(Collections.singletonList("Gate opened"), tts.getSpokenTextList());
        assertTrue(tts.isStopped());
    }

    @Test
    public void permissionsAreCheckedAskedForAndTheirSettingsOpened() {
        // A known name returns 1 and opens the system's app-details screen for this package; an
        // unknown name such as "Contacts" returns 0 and opens nothing.
        assertEquals(1, bridge.perm_showsetting("Location"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.galveVex", settings.getDataString());
        assertEquals(0, bridge.perm_showsetting("Contacts"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // perm_check returns 0 while the permission is not granted, and it also asks for it.
        assertEquals(0, bridge.perm_check("Camera"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Not granted and no rationale to show: the user refused for good.
        assertEquals(-1, bridge.perm_ask("Camera"));
        // When a rationale should be shown, the user may still be asked, so perm_ask returns 0
        // instead of -1.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertEquals(0, bridge.perm_ask("Camera"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(1, bridge.perm_check("Camera"));
        assertEquals(1, bridge.perm_ask("Camera"));

        // "LocationServices" follows whether the GPS provider is on, not a permission.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(0, bridge.perm_check("LocationServices"));
    }
}
