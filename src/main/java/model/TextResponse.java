/*
 * Holds two ints and a text, which stays null until set.
 */
package model;

/** Two ints and a text of at most 100 EUC-KR bytes, received as a 116-byte reply (CitusSIClient). */
public class TextResponse {
    public int first, second;
    public String text;
}
