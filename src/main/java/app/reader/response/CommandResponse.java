/*
 * Holds the reply bytes for one command and a completion flag, both set by callers; the
 * constructor does not keep the request passed to it.
 */
package app.reader.response;

class CommandResponse {
    private boolean complete = false;
    private byte[] data = null;

    CommandResponse(CommandRequest commandRequest) {
        super();
    }

    byte[] getData() {
        return data;
    }

    /**
     * Decodes with the platform default charset and returns null when no data has been set.
     */
    String getDataAsString() {
        String dataStr;

        if (data != null) {
            dataStr = new String(data);
        } else {
            dataStr = null;
        }

        return dataStr;
    }

    boolean isComplete() {
        return complete;
    }

    void setData(byte[] newData) {
        data = newData;
    }

    void setComplete(boolean isComplete) {
        complete = isComplete;
    }
}
