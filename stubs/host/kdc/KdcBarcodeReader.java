// Stand-in for a KDC Bluetooth barcode reader (e.g. a KDC200) bonded to the terminal, on Robolectric's Bluetooth
// shadows. bond() switches the terminal's Bluetooth on and bonds a device of the given name; its RFCOMM socket
// (createInsecureRfcommSocket, which Robolectric does not shadow: the test adds KdcBarcodeReader.Device to its
// @Config shadows) is a ShadowBluetoothSocket whose streams the reader's own thread drives. The reader answers each
// command, sent after a wake-up "W" (answered "@"), once its bytes match a whole command: M → "<model>@",
// V → "<version>@", "w<hex>#" (send mode) → "@", GnF → "<send mode byte>@", bTV → "<Bluetooth version>@"; anything
// else → "!". scan(codes) sends, once the reader has been configured (bTV answered), one frame per code, all in
// one write, each a Code 128 read: 0x03, L (3 bytes big-endian = n + 10), n + 7 (2 bytes), type 0x01, the n data
// bytes, their CRC-32 (4 bytes), 0x0D. The thread keeps living until stop(): a piped stream breaks once its writing
// thread is dead.
package kdc;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.CRC32;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

public class KdcBarcodeReader implements Runnable {
    /** The bonded device's shadow: hands the terminal the reader's socket on RFCOMM channel connects. */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        KdcBarcodeReader reader;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocket(int channel) throws IOException {
            if (reader == null)
                throw new IOException("no RFCOMM service on channel " + channel);
            return reader.socket;
        }
    }

    static final byte CODE_128 = 0x01;

    final String model, version, btVersion;
    final BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
    final ConcurrentLinkedQueue<String[]> scans = new ConcurrentLinkedQueue<>();
    final Thread thread = new Thread(this, "KDC reader");
    volatile boolean running = true, configured;
    int sendMode;

    KdcBarcodeReader(String model, String version, String btVersion) {
        this.model = model;
        this.version = version;
        this.btVersion = btVersion;
        thread.setDaemon(true);
    }

    /** Bluetooth on, and a reader of this name bonded (its address 00:19:01:00:00:01), its thread started. */
    public static KdcBarcodeReader bond(String name, String model) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:19:01:00:00:01");
        Device shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        KdcBarcodeReader reader = new KdcBarcodeReader(model, "1.05", "2.1");
        shadow.reader = reader;
        reader.thread.start();
        return reader;
    }

    /** The trigger: the codes are read and sent once the reader is configured; returns when they have been sent. */
    public void scan(String... codes) throws InterruptedException {
        scans.add(codes);
        while (!scans.isEmpty())
            Thread.sleep(5);
    }

    /** Switched off: the thread ends, and the terminal's read of the socket breaks. */
    public void stop() throws InterruptedException {
        running = false;
        thread.join();
    }

    @Override
    public void run() {
        ShadowBluetoothSocket s = shadowOf(socket);
        InputStream in = s.getOutputStreamSink();
        OutputStream out = s.getInputStreamFeeder();
        StringBuilder command = new StringBuilder();
        try {
            while (running) {
                if (configured && !scans.isEmpty()) {
                    ByteArrayOutputStream frames = new ByteArrayOutputStream();
                    for (String code : scans.peek())
                        frames.write(frame(code));
                    out.write(frames.toByteArray());
                    out.flush();
                    scans.remove();
                } else if (in.available() > 0) {
                    command.append((char) in.read());
                    String reply = answer(command.toString());
                    if (reply != null) {
                        out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                        command.setLength(0);
                    }
                } else
                    Thread.sleep(2);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reply to the command bytes so far, or null while they may still become a command. */
    String answer(String c) {
        if (c.equals("W"))
            return "@";
        if (c.equals("M"))
            return model + "@";
        if (c.equals("V"))
            return version + "@";
        if (c.equals("GnF"))
            return (char) sendMode + "@";
        if (c.equals("bTV")) {
            configured = true;
            return btVersion + "@";
        }
        if (c.matches("w[0-9a-f]+#")) {
            sendMode = Integer.parseInt(c.substring(1, c.length() - 1), 16);
            return "@";
        }
        if (c.matches("w[0-9a-f]*|G|Gn|b|bT"))
            return null;
        return "!";
    }

    static byte[] frame(String code) {
        byte[] data = code.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        CRC32 crc = new CRC32();
        crc.update(data);
        ByteBuffer b = ByteBuffer.allocate(n + 12);
        b.put((byte) 0x03).put((byte) ((n + 10) >> 16)).putShort((short) (n + 10)).putShort((short) (n + 7));
        b.put(CODE_128).put(data).putInt((int) crc.getValue()).put((byte) 0x0D);
        return b.array();
    }
}
