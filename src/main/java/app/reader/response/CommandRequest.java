/*
 * Builds the byte form of a named reader command that carries an optional text value.
 */
package app.reader.response;

class CommandRequest {
    private String name = null;
    private byte[] extraBytes;
    private int extraLength = 0;
    private String value = null;

    CommandRequest(String name) {
        this.name = name;
        this.value = null;
    }

    CommandRequest(String name, int value) {
        this.name = name;
        // The value is hex text without leading zeros: 255 becomes "ff" and -1 becomes "ffffffff".
        this.value = Integer.toHexString(value);
    }

    CommandRequest(String name, boolean flag) {
        this(name, flag, 0);
    }

    CommandRequest(String name, boolean flag, int mode) { // mode 0 sends the flag as "1" or "0"
        this.name = name;

        if (mode == 0) {
            this.value = flag ? "1" : "0";
        } else {
            this.value = ByteUtils.byteToString(flag ? (byte) 1 : (byte) 0);
        }
    }

    /**
     * Without extra bytes, the result is the name followed by the value and "#" when a value is
     * set, so name "GB" with value 255 gives the bytes of "GBff#". With extra bytes, the value
     * gets no "#" and the first extraLength extra bytes follow it.
     */
    byte[] toBytes() {
        byte[] theBytes;

        if (extraBytes == null) {
            theBytes = (this.name +
                    (value != null ? (value + "#") : "")).getBytes();

            return theBytes;
        } else {
            byte[] nameBytes = (this.name + this.value).getBytes();

            theBytes = new byte[nameBytes.length + extraLength];

            System.arraycopy(nameBytes, 0, theBytes, 0, nameBytes.length);
            System.arraycopy(extraBytes, 0, theBytes, nameBytes.length, extraLength);

            return theBytes;
        }
    }
}
