package com.galveVex;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.webkit.WebView;

import java.net.InetAddress;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/** Device state that a phone has, set through Robolectric's shadows, and the app launched on it. */
final class Device {
    /** A phone has an ANDROID_ID; Robolectric has none until it is set. */
    static final String ANDROID_ID = "5f2b9c1e7a3d4086";

    private Device() {
    }

    /** Launches MainActivity until it is resumed and visible. */
    static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static MainActivity launch() {
        return start().get();
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.mainWebView);
    }

    /** The bridge object as MainActivity registered it for the page. */
    static MainActivity.JsInterface bridge(MainActivity activity) {
        return (MainActivity.JsInterface) shadowOf(webView(activity)).getJavascriptInterface("app");
    }

    /** Sets how important this app's process is: the service polls only in the background. */
    static void setProcessImportance(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        info.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    /** Connects the phone to a Wi-Fi network, with the address and gateway its DHCP gave. */
    static void connectWifi(String ssid, String ip, String gateway) throws Exception {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = toInt(InetAddress.getByName(gateway));
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** Android keeps IPv4 addresses as ints with the first byte lowest. */
    private static int toInt(InetAddress address) {
        byte[] b = address.getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }
}
