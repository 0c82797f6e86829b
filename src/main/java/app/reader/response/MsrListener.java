/*
 * Callback through which a magnetic stripe read arrives as a BaseResponse.
 */
package app.reader.response;

/**
 * Receives each magnetic stripe read, on a reader thread.
 */
public interface MsrListener {
    void onMsr(BaseResponse response);
}
