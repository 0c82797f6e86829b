/*
 * Declares only integer constants and fixed int arrays; nothing here runs any logic, and the
 * arrays change only if a caller writes into them.
 */
package resource;

public final class ResourceIds {
    /**
     * The nine ITEM_INDEX values run from 0 to 8, the same count as the nine entries of
     * ATTRS_MAIN.
     */
    public static final int ITEM_INDEX_0 = 0;
    public static final int ITEM_INDEX_1 = 1;
    public static final int ITEM_INDEX_2 = 2;
    public static final int ITEM_INDEX_3 = 3;
    public static final int ITEM_INDEX_4 = 4;
    public static final int ITEM_INDEX_5 = 5;
    public static final int ITEM_INDEX_6 = 6;
    public static final int ITEM_INDEX_7 = 7;
    public static final int ITEM_INDEX_8 = 8;
    /**
     * GROUP_INDEX 0 to 3 gives four positions, matching the length of both ATTRS_SECONDARY and
     * ATTRS_TERTIARY.
     */
    public static final int GROUP_INDEX_0 = 0;
    public static final int GROUP_INDEX_1 = 1;
    public static final int GROUP_INDEX_2 = 2;
    public static final int GROUP_INDEX_3 = 3;
    public static final int PART_INDEX_1 = 1;
    public static final int PART_INDEX_2 = 2;
    public static final int PART_INDEX_3 = 3;
    public static final int FLAG_INDEX_0 = 0;
    /**
     * FLAG_INDEX_0_ALT has the same value as FLAG_INDEX_0, and together with FLAG_INDEX_1 they
     * span the two entries of ATTRS_PAIR.
     */
    public static final int FLAG_INDEX_0_ALT = 0;
    public static final int FLAG_INDEX_1 = 1;
    /**
     * final fixes only the array reference, so elements of these public arrays can still be
     * assigned, and such a write is seen by every reader.
     */
    public static final int[] ATTRS_MAIN = {
            0x010100d0,
            0x7f030110,
            0x7f03013a,
            0x7f030142,
            0x7f0301cb,
            0x7f03028f,
            0x7f030290,
            0x7f030291,
            0x7f030292
    };
    public static final int[] ATTRS_SECONDARY = {
            0x01010003,
            0x010101ed,
            0x7f030031,
            0x7f030269
    };
    public static final int[] ATTRS_TERTIARY = {
            0x010104ee,
            0x7f030000,
            0x7f03024b,
            0x7f030371
    };
    public static final int[] ATTRS_SINGLE = {
            0x7f0302d9
    };
    public static final int[] ATTRS_PAIR = {
            0x01010001,
            0x010100d0
    };

}
