/*
 * Holds the order numbers and sequences to be sent, as a list of plain string pairs whose fields
 * start null.
 */
package app;

import java.util.ArrayList;

/**
 * The order being opened, as the texts BaechaCancelE sends. MainAct puts exactly one item in it.
 */
public class OrderBundle {
    public ArrayList<Item> items = new ArrayList<Item>();

    public static class Item {
        public String orderNo;
        public String orderSeq;
    }
}
