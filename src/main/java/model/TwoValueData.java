/*
 * Holds two ints in wire order. The no-argument constructor leaves both at 0, and the other sets
 * first, then second.
 */
package model;

/**
 * Two ints, sent and received as 8 little-endian bytes (CitusSIClient). Request 202 carries a
 * destination as x, y.
 */
public class TwoValueData {
    public int first, second;

    public TwoValueData() {
    }

    public TwoValueData(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
