/*
 * Holds two ints and a text, which stays null until set.
 */
package model;

/** Two ints and a text of at most 50 EUC-KR bytes, sent as 58 bytes (CitusSIClient). */
public class LongTextRequest {
    public int first, second;
    public String text;
}
