/*
 * Holds the server endpoints as mutable statics that start at built-in defaults. load replaces
 * each value found in the program's preferences, leaves the others as they are, and parses the
 * list values from comma text. It must run before any code that reads these fields, or that code
 * gets the defaults.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppState;

/**
 * The server addresses. The defaults are the program's own; load() takes overrides from the
 * preferences "NornelioQ_ProgConfig" (key = field name, lists as comma text, e.g. "2550,2551").
 */
public class HostConfig {
    public static String pdaBaseUrl = "https://server.example/PDA/";
    public static String[] orderHosts = new String[]{"203.0.113.1", "203.0.113.2"};
    /**
     * load replaces host lists and port lists independently, so overridden lists need not match in
     * length.
     */
    public static int[] orderPorts = new int[]{2550, 2551};
    public static String[] vacHosts = new String[]{"203.0.113.1", "203.0.113.2"};
    public static int[] vacPorts = new int[]{2566, 2567};
    /** Arguments: the mirror index 0-3, then the tile key "x=..&y=..&z=..". */
    public static String tileUrlFormat = "http://mt%d.google.com/vt/lyrs=m@129&hl=ko&%s&s=G";
    public static String noticeUrl = "http://notice.example/noti/index.html";
    public static String downloadBaseUrl = "https://downloads.example/images/";

    /** Also sets AppState.loginId and loginKey from the keys of the same names ("" when missing). */
    public static void load(Context context) {
        SharedPreferences sp = context.getSharedPreferences("NornelioQ_ProgConfig", Context.MODE_PRIVATE);
        pdaBaseUrl = sp.getString("pdaBaseUrl", pdaBaseUrl);
        // getString returns null when the key is absent, and toStrings then keeps the current
        // value.
        orderHosts = toStrings(sp.getString("orderHosts", null), orderHosts);
        orderPorts = toInts(sp.getString("orderPorts", null), orderPorts);
        vacHosts = toStrings(sp.getString("vacHosts", null), vacHosts);
        vacPorts = toInts(sp.getString("vacPorts", null), vacPorts);
        tileUrlFormat = sp.getString("tileUrlFormat", tileUrlFormat);
        noticeUrl = sp.getString("noticeUrl", noticeUrl);
        downloadBaseUrl = sp.getString("downloadBaseUrl", downloadBaseUrl);
        AppState.loginId = sp.getString("loginId", "");
        AppState.loginKey = sp.getString("loginKey", "");
    }

    static String[] toStrings(String text, String[] defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        // The parts are not trimmed, so "a, b" yields " b" with a leading space.
        return text.split(",");
    }

    static int[] toInts(String text, int[] defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        String[] parts = text.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each part is trimmed first, so "2550, 2551" gives {2550, 2551}. A non-numeric part
            // throws NumberFormatException out of load.
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }
}
