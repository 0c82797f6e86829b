/*
 * Adds bytes into a 16-bit checksum.
 */
package app.reader.response;

/**
 * Checksum of POS device packets.
 */
class ChecksumUtils {
    /**
     * 16-bit sum of the first len bytes, each taken unsigned.
     */
    static int calculate(byte[] data, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += data[i] & 0xFF;
        }
        // Keeps the low 16 bits; for example, the bytes 0xFF and 0x02 sum to 257. len must not
        // exceed data.length.
        return sum & 0xFFFF;
    }
}
