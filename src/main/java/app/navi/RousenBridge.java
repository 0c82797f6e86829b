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

/**
 * Keeps one client across calls. After release, the next send or launch creates a new one.
 */
public class RousenBridge {
    String naviDir = "/NAVI";
    String infoFileName = "/managementAppInfo.txt";
    CitusSIClient manager;

    public void release() {
        try {
            if (this.manager != null) {
                this.manager.close();
                this.manager = null;
            }
        } catch (Exception e) {
        }
    }

    public boolean sendLocation(Context context, double x, double y) {
        try {
            // The app is started before the request is sent. If the client could not be built,
            // sendRequest throws on null and the method returns false.
            launchRousen(context);
            if (this.manager == null)
                initManager(context);
            // coordinates are sent as integers scaled by 3686400
            this.manager.sendRequest(200, new EightValueData((int) (x * 3686400.0D), (int) (y * 3686400.0D), 0, 0, 0, 0, 0, 0));
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean launchRousen(Context context) {
        try {
            if (this.manager == null)
                initManager(context);
            Intent intent = new Intent("android.intent.action.MAIN");
            ComponentName componentName = new ComponentName("com.rousen.app", "com.rousen.app.rousen");
            intent.setFlags(268435456);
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
            if (this.manager == null)
                initManager(context);
            this.manager.sendRequest(202, new TwoValueData((int) (x * 3686400.0D), (int) (y * 3686400.0D)));
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    void initManager(Context context) {
        try {
            // Results from the service are ignored. A constructor failure leaves manager null.
            this.manager = new CitusSIClient(context) {
                @Override
                public void onResult(int what, int arg, Object result) {
                }
            };
            return;
        } catch (Exception e) {
        }
    }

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
