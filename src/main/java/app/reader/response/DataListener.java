package app.reader.response;

/*****************************************************************
 * Interface for data received from the device
 *****************************************************************/
public interface DataListener {
    /**
     * Only the first len bytes are meaningful. SerialConnection reuses the same array for every
     * read.
     */
    void onDataReceived(byte[] data, int len);

}
