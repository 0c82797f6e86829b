/*
 * Defaults to a semicolon separator and a CR LF ending, with every optional field left out.
 */
package app.reader.response;

/**
 * Which fields KdcReader puts into the output record, and how it joins and ends them.
 */
class OutputConfig {
    Separator separator = Separator.SEMICOLON;
    LineEnding lineEnding = LineEnding.CRnLF;

    boolean includeDeviceId = false;
    boolean includeCode = false;
    boolean includeGps = false;
    boolean includeValue = false;
}
