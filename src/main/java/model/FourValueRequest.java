/*
 * Plain holder of four public ints, all 0 until set.
 */
package model;

/** Four ints, sent as 16 little-endian bytes (CitusSIClient). */
public class FourValueRequest {
    public int first, second, third, fourth;
}
