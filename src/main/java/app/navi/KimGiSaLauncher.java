/*
 * Starts an external navigation app in one of two ways. One fires a VIEW intent whose kimgisa URI
 * carries the destination name, WGS84 coordinates and vehicle type. The other starts the app
 * through the launch intent of its package.
 */
package app.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class KimGiSaLauncher {
    /**
     * With enabled false nothing is launched and true is still returned; false comes only from an
     * exception thrown while building the intent or starting the activity.
     */
    private boolean launchKimGiSa(Context context, boolean enabled, double x, double y, String name, int vehicleType) {
        if (enabled)
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // The name is percent-encoded, while x and y are concatenated in Double's default
                // string form, e.g. 127.0.
                intent.setData(Uri.parse("kimgisa://navigate?key=YOUR_KIMGISA_API_KEY&name=" + Uri.encode(name) + "&coord_type=wgs84&pos_x=" + x + "&pos_y=" + y + "&fee=true&vtype=" + vehicleType + "#Intent;scheme=kimgisa;action=android.intent.action.VIEW;category=android.intent.category.BROWSABLE;package=com.locnall.KimGiSa;end"));
                context.startActivity(intent);
            } catch (Exception e) {
                return false;
            }
        return true;
    }

    public boolean launchKimGiSaRoute(Context context, double x, double y, String name, int vehicleType) {
        return launchKimGiSa(context, true, x, y, name, vehicleType);
    }

    public void openKimGiSaApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        context.startActivity(packageManager.getLaunchIntentForPackage("com.locnall.KimGiSa"));
    }
}
