/*
 * Stores facts about a connected reader as KdcReader sets them and answers the capability
 * questions from fixed values. Only the model decides the device kind.
 */
package app.reader.response;

/**
 * What KdcReader learned about the connected reader while configuring it. A reader whose model
 * could not be read is UNKNOWN; any other is a Bluetooth barcode reader, without notify mode or
 * GRFS, whose device id is its Bluetooth name.
 */
public class KdcDeviceInfo {
    private String model;
    private String version;
    private SendMode sendMode;
    private String name;
    private String address;
    private String bluetoothVersion;

    public KdcDeviceInfo(String model) {
        this.model = model;
    }

    public DeviceKind getDeviceKind() {
        // A null model gives UNKNOWN, and any non-null model counts as BARCODE, never POS.
        return model == null ? DeviceKind.UNKNOWN : DeviceKind.BARCODE;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The capability checks give fixed answers and ignore the stored fields.
     */
    public boolean isNotifyModeSupported() {
        return false;
    }

    public void setSendMode(SendMode sendMode) {
        this.sendMode = sendMode;
    }

    public boolean isGrfsSupported() {
        return false;
    }

    public boolean isBluetooth() {
        // Always true, whatever address or Bluetooth version was stored.
        return true;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBluetoothVersion(String bluetoothVersion) {
        this.bluetoothVersion = bluetoothVersion;
    }

    /**
     * Frames carry a 2-byte length and the type byte at offset 6.
     */
    public boolean isBarcodeModel() {
        return true;
    }

    public boolean isPosDevice() {
        return false;
    }

    public String getDeviceId() {
        // null until setName is called.
        return name;
    }
}
