/*
 * Reports the phone's WiFi state from one WifiManager, obtained once from the application context
 * and held by a lazily created singleton. getCurrentSsid and getIpAddress read the current
 * connection info, and isOpenNetworkConnected combines the connectivity check, that connection's
 * SSID and BSSID, and the last scan results to decide whether the joined network uses no security.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/** The phone's WiFi state: on/off, the joined network's SSID and address, whether it is open. */
public class WifiHelper {

    private static WifiHelper instance;
    private final WifiManager wifiManager;

    private WifiHelper(Context context) {
        // The application context keeps the singleton from holding an Activity; the getters treat
        // a null manager as no WiFi.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** SSID of the joined network without quotes, "" when there is none. */
    public String getCurrentSsid(Context context) {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Returns "" for a missing SSID and for the placeholder values reported when the name is
        // not available.
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID) || ssid.equals("0x")) {
            return "";
        }
        // Named networks come wrapped in double quotes, which are stripped, so "\"Office\""
        // becomes Office; the length check leaves a lone quote unchanged.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** The phone's WiFi IPv4 address, low byte first (WifiInfo.getIpAddress), 0 when not joined. */
    public int getIpAddress() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    public boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ni != null && ni.isConnected();
    }

    /** True when the joined WiFi network needs no password (no WEP/WPA/SAE in its scan entry). */
    public boolean isOpenNetworkConnected(Context context) {
        if (!isWifiConnected(context)) {
            return false;
        }
        String ssid = getCurrentSsid(context);
        WifiInfo info = wifiManager.getConnectionInfo();
        String bssid = info == null ? null : info.getBSSID();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            return false;
        }
        for (ScanResult r : results) {
            // The first scan entry matching the joined BSSID (ignoring case) or SSID decides; any
            // listed security marker in its capabilities means a password is needed.
            if ((bssid != null && bssid.equalsIgnoreCase(r.BSSID)) || ssid.equals(r.SSID)) {
                String caps = r.capabilities == null ? "" : r.capabilities;
                return !(caps.contains("WEP") || caps.contains("WPA") || caps.contains("SAE")
                        || caps.contains("PSK") || caps.contains("EAP"));
            }
        }
        // No matching scan entry counts as not open.
        return false;
    }
}
