/*
 * Holds two ints and a text, which stays null until set.
 */
package model;

/** Two ints and a text of at most 15 EUC-KR bytes, sent as 24 bytes (CitusSIClient). */
public class ShortTextRequest {
    public int first, second;
    public String text;
}
