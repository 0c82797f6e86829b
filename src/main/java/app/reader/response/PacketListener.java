/*
 * Callback interface through which a ReadResult is delivered to the listener.
 */
package app.reader.response;

public interface PacketListener {
    void onMessage(ReadResult readResult);

}
