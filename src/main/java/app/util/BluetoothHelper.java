/*
 * Wraps the default Bluetooth adapter, fetched once in the constructor, to report its state, find
 * a paired device's address by name, cancel discovery and ask the user to turn Bluetooth on.
 */
package app.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.util.Iterator;
import java.util.Set;

public class BluetoothHelper {

	BluetoothAdapter adapter;

	public BluetoothHelper() {
		try {
			// If fetching fails the field stays null, which getAdapterState reports as -1.
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		catch (Exception ignored) {}
	}

	private boolean isAdapterPresent() {
		return (adapter != null);
	}

	private boolean isAdapterEnabled() {
		// A missing adapter counts as enabled here, so getAdapterState checks presence first.
		return (adapter == null ? true : adapter.isEnabled());
	}

	public void cancelDiscovery() {

		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
	}

	/** 블루투스 활성화여부를 통보한다. */
	public int getAdapterState() {

		// Returns -1 for no adapter, -2 for an adapter that is off, and 1 for one that is on.
		if (isAdapterPresent() == false) {
			return -1;
		}
		else if (isAdapterEnabled() == false) {
			return -2;
		}

		return 1;
	}

	/**
	 * 페어링된 장치 중에서 이름으로 주소를 얻는다.
	 */
	public String getAddressByName(String szName) {

		try {

			Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
				Thread.sleep(1);

				while (iterator.hasNext()) {
					BluetoothDevice device = iterator.next();

					// Returns the address of the first bonded device in iteration order whose name
					// matches exactly; no match or any exception gives an empty string.
					if (szName.equals(device.getName())) {
						return device.getAddress();
					}
				}
			}
		}
		catch (Exception ignored) {
		}
		return "";
	}

	public void requestEnable(Activity activity, int requestCode) {
		Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivityForResult(enabler, requestCode);
	}

}
