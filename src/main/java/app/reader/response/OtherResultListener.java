/*
 * Fallback callback for reads that have no dedicated listener.
 */
package app.reader.response;

/**
 * Receives reads that no other listener takes, on a reader thread.
 */
public interface OtherResultListener {
    void onResult(BaseResponse response);
}
