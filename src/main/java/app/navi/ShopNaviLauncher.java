/*
 * Opens a shopnavi search URI in whatever app handles it, showing either a map pin or a route to
 * the given point. Both public entry points share one builder that adds fixed caller details
 * alongside the place name, coordinates and phone.
 */
package app.navi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ShopNaviLauncher {
    private boolean launchNavi(Activity activity, boolean route, double longitude, double latitude, String name, String phone) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            Uri.Builder builder = Uri.parse("shopnavi://search").buildUpon();
            builder.appendQueryParameter("PCTN", name);
            // Arguments arrive longitude first but are written latitude first, each in
            // Double.toString form such as 37.5.
            builder.appendQueryParameter("PLAT", Double.toString(latitude));
            builder.appendQueryParameter("PLON", Double.toString(longitude));
            // route true adds PRUE=route and false adds PMAP=map, so exactly one of the two keys
            // is present.
            builder.appendQueryParameter(!route ? "PMAP" : "PRUE", !route ? "map" : "route");
            builder.appendQueryParameter("PNME", "예시회사");
            builder.appendQueryParameter("PCID", "com.example.exampleq");
            builder.appendQueryParameter("PTEL", phone);
            builder.appendQueryParameter("PRMC", "example");
            builder.appendQueryParameter("PRSC", "quick");
            builder.appendQueryParameter("PCDS", "WGS84_D");
            Uri uri = builder.build();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        // Any exception, such as no activity matching the shopnavi URI, ends here as false.
        return false;
    }

    public boolean launchMap(Activity activity, double longitude, double latitude, String name, String phone) {
        return launchNavi(activity, false, longitude, latitude, name, phone);
    }

    public boolean launchRoute(Activity activity, double longitude, double latitude, String name, String phone) {
        return launchNavi(activity, true, longitude, latitude, name, phone);
    }
}
