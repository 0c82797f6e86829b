/*
 * Holds eight int fields in wire order. The no-argument constructor leaves all eight at 0, and the
 * other sets them in order, first to eighth.
 */
package model;

/**
 * Eight ints, sent and received as 32 little-endian bytes (CitusSIClient). Request 200 carries a
 * location as x, y and six zeros.
 */
public class EightValueData {
    public int first, second, third, fourth, fifth, sixth, seventh, eighth;

    public EightValueData() {
    }

    public EightValueData(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int eighth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
        this.eighth = eighth;
    }
}
