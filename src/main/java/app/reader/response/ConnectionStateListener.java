/*
 * Callback that reports changes in the link state of a Bluetooth device.
 */
package app.reader.response;

import android.bluetooth.BluetoothDevice;

/***************************************************************************
 * Interface for connection state changes
 ***************************************************************************/
public interface ConnectionStateListener {
    /**
     * SerialConnection calls this on a new thread for each change, with states 0 to 5.
     */
    void onStateChanged(final BluetoothDevice bluetoothDevice, final int state);
}
