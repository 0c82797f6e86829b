/*
 * Maps a signed byte to 0..255; for example, -1 becomes 255.
 */
package app.util;

public class ByteUtils {

	public static int toUnsignedInt(byte value) {
		return value < 0 ? (value + 256) : value;
	}
}
