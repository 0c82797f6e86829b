/*
 * Drives an external app through a CitusSIClient held in one shared field that every method
 * creates lazily when it is null. Each send first launches the app by explicit component, then
 * sends a request with coordinates scaled to integers. release closes the client and clears the
 * field, so the next call builds a fresh one. Every method catches its own exceptions, and the
 * boolean ones report them as false.
 */
package app.navi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import service.citussi.CitusSIClient;
import model.TwoValueData;
import model.EightValueData;
import app.util.FileUtils;

public class RousenBridge {
    String naviDir = "/NAVI";
    String infoFileName = "/managementAppInfo.txt";
    CitusSIClient client;

    /**
     * If close throws, the catch skips the null assignment and the field keeps the old client.
     */
    public void release() {
        try {
            if (this.client != null) {
                this.client.close();
                this.client = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scaling example: x = 127.0 becomes 468172800. Values past about 582.54 exceed int's range,
     * and Java's narrowing cast then saturates at Integer.MAX_VALUE.
     */
    public boolean sendLocation(Context context, double x, double y) {
        try {
            launchRousen(context);
            // launchRousen has already tried to create the client, so this only retries when that
            // attempt left it null. If it stays null, sendRequest throws and the method returns
            // false.
            if (this.client == null)
                initClient(context);
            // coordinates are sent as integers scaled by 3686400
            this.client.sendRequest(200, new EightValueData((int) (x * 3686400.0D), (int) (y * 3686400.0D), 0, 0, 0, 0, 0, 0));
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean launchRousen(Context context) {
        try {
            if (this.client == null)
                initClient(context);
            // Explicit MAIN/LAUNCHER intent aimed at a fixed component; NEW_TASK lets a
            // non-activity context start it.
            Intent intent = new Intent("android.intent.action.MAIN");
            ComponentName componentName = new ComponentName("com.rousen.app", "com.rousen.app.rousen");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setComponent(componentName);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean sendDestination(Context context, double x, double y) {
        try {
            launchRousen(context);
            if (this.client == null)
                initClient(context);
            // Request code 202 carries just the two scaled coordinates, where sendLocation sends
            // 200 with six zero fillers.
            this.client.sendRequest(202, new TwoValueData((int) (x * 3686400.0D), (int) (y * 3686400.0D)));
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    void initClient(Context context) {
        try {
            // Results from the service are ignored. A constructor failure leaves client null.
            this.client = new CitusSIClient(context) {
                @Override
                public void onResult(int code, int status, Object object) {
                }
            };
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Writes the package-name string into managementAppInfo.txt under the NAVI folder of external
     * storage. Earlier content is replaced, since the stream is opened without append.
     */
    public void writeAppInfo() {
        try {
            String dir = Environment.getExternalStorageDirectory().toString() + this.naviDir;
            FileUtils.createDirectory(dir);
            File file = new File(dir + this.infoFileName);
            FileOutputStream stream = new FileOutputStream(file);
            stream.write("com.example.exampleq".getBytes());
            stream.close();
            return;
        } catch (Exception e) {
        }
    }
}
