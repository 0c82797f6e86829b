/*
 * The terminators that can be appended after each output record.
 */
package app.reader.response;

/**
 * Line ending appended to the output record.
 */
public enum LineEnding {
    CRnLF,
    LF,
    CR,
    TAB
}
