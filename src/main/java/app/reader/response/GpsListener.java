/*
 * Callback through which GPS data arrives as a BaseResponse.
 */
package app.reader.response;

/**
 * Receives GPS data, on a reader thread.
 */
public interface GpsListener {
    void onGps(BaseResponse response);
}
