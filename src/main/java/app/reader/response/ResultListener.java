/*
 * Callback interface through which a ReaderResponse is delivered to the listener.
 */
package app.reader.response;

public interface ResultListener {
    void onResult(ReaderResponse response);
}
