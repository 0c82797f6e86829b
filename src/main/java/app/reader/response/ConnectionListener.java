/*
 * Callback that receives a Bluetooth device together with an integer event type.
 */
package app.reader.response;

import android.bluetooth.BluetoothDevice;

public interface ConnectionListener {
    void onDeviceEvent(BluetoothDevice btDevice, int eventType);
}
