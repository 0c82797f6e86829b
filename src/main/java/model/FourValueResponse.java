/*
 * Plain holder of four public ints, all 0 until set.
 */
package model;

/** Four ints, received as a 24-byte reply (CitusSIClient). */
public class FourValueResponse {
    public int first, second, third, fourth;
}
