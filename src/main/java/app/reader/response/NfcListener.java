/*
 * Callback through which an NFC card read arrives as a BaseResponse.
 */
package app.reader.response;

/**
 * Receives each NFC card read, on a reader thread.
 */
public interface NfcListener {
    void onNfc(BaseResponse response);
}
