/*
 * Calls the bridge's Wi-Fi methods against Robolectric's WifiManager and ConnectivityManager
 * shadows. The tests cover scanning, saved networks, the current connection, joining and
 * forgetting. Results come back to the page as JSON strings, as empty strings when there is
 * nothing to report, and as int codes for the join and forget calls. Saved networks are added
 * through WifiManager itself so that the bridge reads what the system holds.
 */
package com.galveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

/** The page's Wi-Fi calls on the bridge `app`. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    private final WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
    private MainActivity.JsInterface bridge;

    @Before
    public void setUp() {
        bridge = Device.bridge(Device.launch());
        // A phone not connected still answers with empty DHCP info.
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
    }

    private int save(String ssid) {
        WifiConfiguration network = new WifiConfiguration();
        // Android stores SSIDs in quotes, which is why the saved list reports "\"Home\"".
        network.SSID = "\"" + ssid + "\"";
        // addNetwork returns the network id that wifi_del2netid takes.
        return wifi.addNetwork(network);
    }

    @Test
    public void scanGivesTheNetworksFoundOnceTheResultsArrive() {
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("Garage", "00:11:22:33:44:66", "[ESS]", -70, 5180)));
        // wifi_scan returns 1 at once, but results arrive only when the main looper delivers them;
        // until then wifi_get_ssid is empty.
        assertEquals(1, bridge.wifi_scan());
        assertEquals("", bridge.wifi_get_ssid());
        shadowOf(Looper.getMainLooper()).idle();

        // Networks are keyed by their index in scan order. Every value is a string, frequency and
        // signal strength included.
        assertEquals("{\"0\":{\"ssid\":\"Home\",\"freq\":\"2412\",\"cap\":\"[WPA2-PSK-CCMP]\",\"rssi\":\"-40\"},"
                + "\"1\":{\"ssid\":\"Garage\",\"freq\":\"5180\",\"cap\":\"[ESS]\",\"rssi\":\"-70\"}}",
                bridge.wifi_get_ssid());
    }

    @Test
    public void savedNetworksAreListedAsJson() throws Exception {
        save("Home");
        save("Garage");
        JSONObject saved = new JSONObject(bridge.wifi_get_savessid());
        assertEquals("\"Home\"", saved.getJSONObject("0").getString("ssid"));
        assertEquals("\"Garage\"", saved.getJSONObject("1").getString("ssid"));
    }

    @Test
    public void connectionStateIsEmptyUntilConnected() throws Exception {
        assertTrue(bridge.wifi_isEnabled());
        // Before any connection, these give empty strings, not null.
        assertEquals("", bridge.wifi_get_conssid());
        assertEquals("", bridge.wifi_get_connetip());
        assertEquals("", bridge.wifi_get_connetgw());

        Device.connectWifi("Home", "192.0.2.23", "192.0.2.1");
        assertEquals("\"Home\"", bridge.wifi_get_conssid());
        assertEquals("192.0.2.23", bridge.wifi_get_connetip());
        assertEquals("192.0.2.1", bridge.wifi_get_connetgw());
        // Each call makes Wi-Fi the default again, through one callback and not one more per call.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
    }

    @Test
    public void joiningRequestsTheNetworkAndForgettingRemovesIt() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // wifi_conect2ssid returns -10 and registers one network callback for the join request.
        assertEquals(-10, bridge.wifi_conect2ssid("Garage", "secret123"));
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());

        int home = save("Home");
        int garage = save("Garage");
        // A name that is not saved returns 0.
        assertEquals(0, bridge.wifi_del2ssid("Office"));
        assertEquals(1, bridge.wifi_del2ssid("Home"));
        // Forgetting a network also unregisters the callback that the join registered.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        assertEquals(1, bridge.wifi_del2netid(garage));
        // Removing by id takes out the last saved network.
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }
}
