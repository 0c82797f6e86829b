/*
 * Lists what a reader link offers: listen, connect to a device, stop, send bytes and report its
 * status.
 */
package app.reader.response;

import android.bluetooth.BluetoothDevice;

interface Connection {
    boolean isConnected();
    void setDeviceInfo(KdcDeviceInfo kdcDeviceInfo);
    void start();
    void stop();
    void connect(BluetoothDevice bluetoothDevice);
    void write(byte[] data);
    KdcDeviceInfo getDeviceInfo();
    BluetoothDevice getDevice();
}
