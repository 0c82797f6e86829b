package app.reader.response;

/*
 * Reader settings with their default values
 */
class ReaderConfig {

    /**
     * Defaults are a semicolon delimiter and CR+LF line endings, and acknowledgement waiting is
     * the only option on.
     */
    Separator delimiter = Separator.SEMICOLON;
    LineEnding lineEnding = LineEnding.CRnLF;

    boolean useChecksum = false;
    boolean useEncryption = false;
    boolean verbose = false;

    boolean waitForAck = true;

}
