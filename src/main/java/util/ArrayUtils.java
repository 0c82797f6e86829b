/*
 * Provides shared empty arrays, a rounding of int array sizes, and a binary search over the used
 * prefix of a sorted int array.
 */
package util;

/**
 * Array helpers for SparseObjectArray.
 */
public class ArrayUtils {
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * The smallest size of at least n whose byte count (4 bytes an int) is 2^k - 12, which
     * leaves room for the array header in an allocation of 2^k bytes. For example 10 gives 13.
     */
    public static int idealIntArraySize(int n) {
        int bytes = n * 4;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                return ((1 << i) - 12) / 4;
            }
        }
        return n;
    }

    /**
     * Binary search over the first size entries of the sorted array a. Returns the index of key,
     * or the bitwise complement of the index where it would be inserted.
     */
    public static int binarySearch(int[] a, int size, int key) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift gives the right midpoint even when lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            if (a[mid] < key) {
                lo = mid + 1;
            } else if (a[mid] > key) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // For a = {2, 5, 9} and key 6, lo ends at 2 and -3 is returned; an empty range (size 0)
        // gives -1.
        return ~lo;
    }
}
