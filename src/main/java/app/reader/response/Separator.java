/*
 * Lists the four field separator choices for the output record.
 */
package app.reader.response;

/**
 * Field separator of the output record.
 */
public enum Separator {
    TAB,
    SPACE,
    COMMA,
    SEMICOLON
}
