// Stand-in for the Rousen navigation app (package com.rousen.app), another program on the device: its bound service
// (action "com.rousen.service.RousenSIService") answering the binder interface "com.rousen.service.ICitusSIService":
// transaction 1 sendData(int command, byte[] data), 2 registerCallback(binder), 3 unregisterCallback(binder), each
// reply starting with "no exception". It records the callbacks, the commands and the positions it receives: command
// 200 (show on the map) carries 8 little-endian ints x, y, 0..., command 202 (route to) the ints x, y, where
// x = longitude and y = latitude, both × 3686400. install() puts the app on the Robolectric device: the package,
// and this binder bound for the service's intent. reply() answers the registered callbacks as the app does.
package rousen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class RousenSIService extends Binder {
    static final String DESCRIPTOR = "com.rousen.service.ICitusSIService";
    static final double SCALE = 3686400.0;

    /** Registered callback binders, in order; unregistering removes one. */
    public final List<IBinder> callbacks = new ArrayList<>();
    /** Every sendData command, in order. */
    public final List<Integer> commands = new ArrayList<>();
    /** {longitude, latitude} of every 200 and 202 command, in order. */
    public final List<double[]> positions = new ArrayList<>();

    /** Installs the package com.rousen.app and binds its service's intent to a new stand-in, which it returns. */
    public static RousenSIService install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.rousen.app";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.rousen.app";
        shadowOf(app.getPackageManager()).installPackage(info);
        RousenSIService service = new RousenSIService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.rousen.service.RousenSIService").setPackage("com.rousen.app"),
                new ComponentName("com.rousen.app", "com.rousen.service.RousenSIService"), service);
        return service;
    }

    /** Answers every registered callback with a reply to a command: status 0 and the given bytes. */
    public void reply(int command, byte[] bytes) throws RemoteException {
        for (IBinder callback : callbacks) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("com.rousen.service.ICitusSIServiceCallBack");
            data.writeInt(command);
            data.writeInt(0);
            data.writeByteArray(bytes);
            callback.transact(1, data, null, 0);
            data.recycle();
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 3)
            return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        if (code == 2) {
            callbacks.add(data.readStrongBinder());
        } else if (code == 3) {
            callbacks.remove(data.readStrongBinder());
        } else {
            int command = data.readInt();
            byte[] bytes = data.createByteArray();
            commands.add(command);
            if (command == 200 || command == 202) {
                int length = command == 200 ? 32 : 8;
                if (bytes == null || bytes.length != length) {
                    reply.writeException(new IllegalArgumentException("command " + command + " takes " + length + " bytes"));
                    return true;
                }
                ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                positions.add(new double[] { b.getInt() / SCALE, b.getInt() / SCALE });
            }
        }
        reply.writeNoException();
        return true;
    }
}
