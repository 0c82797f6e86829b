/*
 * Static helpers that turn reader-frame bytes into numbers and hex text and back. Every byte is
 * masked with 0xFF so it counts as unsigned.
 */
package app.reader.response;

import java.util.Locale;

/**
 * Byte conversions of the reader protocol. Multi-byte values are big-endian.
 */
class ByteUtils {
    /**
     * The byte as a one-character string (default charset).
     */
    static String byteToString(byte b) {
        return new String(new byte[]{b});
    }

    /**
     * Unsigned length from one or two bytes.
     */
    static int bytesToLength(byte[] bytes) {
        return bytesToInt(bytes);
    }

    static String bytesToCrc(byte[] bytes) {
        return toHexString(bytes);
    }

    /**
     * The low 16 bits as two bytes.
     */
    static byte[] crcToBytes(int crc) {
        // For example, 0x1234 gives {0x12, 0x34}; the byte casts drop any higher bits.
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }

    /**
     * Unsigned value of the bytes; 0 for null or no bytes.
     */
    static int bytesToInt(byte[] bytes) {
        int value = 0;
        if (bytes != null) {
            for (byte b : bytes) {
                // For example, {0x01, 0x02} gives 258. After four bytes, earlier bytes shift out
                // of the int.
                value = (value << 8) | (b & 0xFF);
            }
        }
        return value;
    }

    static short toShort(byte[] bytes) {
        // Reads only the first two bytes. {0xFF, 0xFE} gives -2 here but 65534 from toInt.
        return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
    }

    static int toInt(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
    }

    static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Writes two upper-case digits per byte, so {0x0A, 0xFF} gives "0AFF".
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    static void reverse(byte[] bytes) {
        // Swaps bytes from both ends toward the middle, changing the caller's array in place.
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte tmp = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = tmp;
        }
    }
}
