package app.reader.response;

/**
 * Which buttons trigger a scan
 */
public enum ScanMode {
    /**
     * Three choices, ranging from the scan button alone to every button.
     */
    SCAN_BUTTON_ONLY,
    UP_DOWN_SCAN,
    ALL_BUTTONS
}
