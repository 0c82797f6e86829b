/*
 * Wraps one BluetoothSerial link. open connects on a background thread and reports to a Handler,
 * and readCard routes incoming card frames to a Handler. extractTrack and parseTrack turn a frame
 * into card number and expiry texts, and print sends receipt text. setAddress must come before
 * open, which connects to the stored address.
 */
package device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.nio.charset.StandardCharsets;

import bluetooth.serial.BluetoothSerial;

/**
 * The WOOSIM card reader and receipt printer, one bonded Bluetooth device reached through
 * BluetoothSerial in plain (unframed) mode. Build it on a thread with a Looper.
 */
public class CardReader {
	public BluetoothSerial reader;
	String address;

	public CardReader() {
		reader = new BluetoothSerial();
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Connects on a worker thread and posts "Code" (connect's result; 1 and -6 mean connected,
	 * -2 also when connecting throws) and "Msg" to the handler.
	 */
	public void open(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				try {
					code = reader.connect(address, false);
				} catch (Exception e) {
					code = -2;
				}
				String text;
				switch (code) {
					case 1:
					case -6:
						text = "";
						break;
					case -1:
						text = "블루투스를 이용할수 없습니다.";
						break;
					case -8:
						text = "블루투스가 꺼져 있습니다. 블루투스를 켠 후 다시 시도해주세요.";
						break;
					case -5:
						text = "우심프린터가 페어링되어있지않습니다.페어링후 다시 시도해주세요.";
						break;
					default:
						text = "우심프린터에 연결하지 못했습니다.\n(잠시후 다시 시도해주세요)";
						break;
				}
				// The result goes back as a Message, so the caller handles it on the handler's own
				// thread; an empty Msg means connected.
				Bundle bundle = new Bundle();
				bundle.putInt("Code", code);
				bundle.putString("Msg", text);
				Message msg = handler.obtainMessage();
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Card data then reach the handler as what 1 with the frame (byte[]) in obj.
	 */
	public void readCard(Handler handler) {
		reader.setClientHandler(handler);
	}

	/**
	 * The track text of a card frame, or "" when the frame has no accepted payload.
	 */
	public String extractTrack(Object frame) {
		try {
			// Any exception, including a frame that is not a byte[], ends in the "" return.
			byte[] buffer = new byte[256];
			int size = reader.readResponse((byte[]) frame, buffer);
			if (size > 0) {
				return new String(buffer, 0, size, StandardCharsets.US_ASCII);
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Track 2 reads "PAN=YYMM...": out[0] gets the digits just before the first '=', out[1] the
	 * four characters after it. Without '=' out stays as it is; without four characters out[1] is
	 * "".
	 */
	public void parseTrack(String track, String[] out) {
		int sep = track.indexOf('=');
		if (sep < 0) return;
		int start = sep;
		// Walks back over digits only, so a leading non-digit ends the card number. For
		// ;1234567890123456=2512101? sep is 17 and start stops at 1, so out[0] is 1234567890123456
		// and out[1] is 2512.
		while (start > 0 && Character.isDigit(track.charAt(start - 1))) {
			start--;
		}
		out[0] = track.substring(start, sep);
		out[1] = track.length() >= sep + 5 ? track.substring(sep + 1, sep + 5) : "";
	}

	/**
	 * Sends the text as one EUC-KR print command (normal size, not bold).
	 */
	public void print(String text) {
		reader.resetWriteBuffer();
		reader.appendTextCommand("EUC-KR", text, 0, false);
		reader.flushWriteBuffer(true);
	}

	public void close() {
		reader.disconnect();
	}
}
