/*
 * Keeps two send modes in ordinal order and maps any value read back from the reader to one of
 * them, falling back to the first.
 */
package app.reader.response;

/**
 * How the reader sends its data. The ordinal is the value sent with the "w" command.
 */
public enum SendMode {
    NORMAL_DATA,
    PACKET_DATA;

    /**
     * Maps a value read back from the reader to a mode. Values out of range give NORMAL_DATA.
     */
    static SendMode fromValue(int value) {
        // For example, 1 gives PACKET_DATA, while -1 or 2 give NORMAL_DATA.
        if (value >= 0 && value < values().length) {
            return values()[value];
        }
        return NORMAL_DATA;
    }
}
