/*
 * Maps int keys to values with two parallel arrays sorted by key and searched through
 * ArrayUtils.binarySearch. Removal only marks a slot with the DELETED sentinel and sets needsGc.
 * gc later compacts the live entries to the front, and every index-based call runs it first so
 * indices count only live entries. put and insert reuse a deleted slot, compact, or grow both
 * arrays to ArrayUtils.idealIntArraySize as needed.
 */
package util;

/**
 * SparseArrays map integers to Objects. Unlike a normal array of Objects,
 * there can be gaps in the indices.
 * <p>
 * Note that this container keeps its mappings in an array data structure,
 * using a binary search to find keys. Adds and removes require inserting
 * and deleting entries in the array.
 * </p><p>
 * When removing keys, instead of compacting its array immediately, the
 * container leaves the removed entry marked as deleted. The entry can then be
 * re-used by a later insertion, or compacted later in a single garbage
 * collection step of all removed entries. This garbage collection is
 * performed when the array needs to be grown or the map size or entry
 * values are retrieved.
 * </p><p>
 * It is possible to iterate over the items in this container using
 * {@link #keyAt(int)} and {@link #valueAt(int)}. Iterating over the keys using
 * <code>keyAt(int)</code> with ascending values of the index will return the
 * keys in ascending order. Iterating over the values using <code>valueAt(int)</code> will return the
 * values in the order of their corresponding keys.
 * </p>
 */
public class SparseObjectArray<E> implements Cloneable {
	/**
	 * Compared by identity and private, so no caller value can match it; a stored null stays
	 * distinct from a deleted entry.
	 */
	private static final Object DELETED = new Object();
	/**
	 * Set by delete and removeAt. It can stay true after insert reuses the only deleted slot,
	 * which just makes the next gc a pass with no moves.
	 */
	private boolean needsGc = false;
    private int[] keys;
    private Object[] values;
    /**
     * Counts used slots, including DELETED ones until gc. keys[0..size) is strictly ascending,
     * deleted slots included; slots beyond size are ignored.
     */
    private int size;

    /**
     * Creates a new SparseArray containing no mappings.
     */
    public SparseObjectArray() {
        this(10);
    }

    /**
     * Creates a new SparseArray containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.  If you supply an initial capacity of 0, the
     * sparse array will be initialized with a light-weight representation
     * not requiring any additional array allocations.
     */
    public SparseObjectArray(int initialCapacity) {
        if (initialCapacity == 0) {
            keys = ArrayUtils.EMPTY_INTS;
            values = ArrayUtils.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayUtils.idealIntArraySize(initialCapacity);
            keys = new int[initialCapacity];
            values = new Object[initialCapacity];
        }
    }

    /**
     * Garbage collects the data array, stripping out deleted items
     */
    private void gc() {
        // o is the write position, so live entries keep their order and the sort rule holds.
        // Example: keys [1,3,5] with values [a,DELETED,c] become keys [1,5], values [a,c], size 2.
        // The vacated value slot is nulled so a moved reference is not held twice.
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }

        needsGc = false;
        size = o;
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one. Optimized for the case where the key is greater than
     * all existing keys in the array.
     */
    public void put(int key, E value) {
        int n = size;
        // Fast path for appending a key above the current largest; n == 0 guards the keys[n-1]
        // read. A key equal to the last one goes to insert, which replaces it.
        if (n == 0 || key > keys[n-1]) {
            // Compaction is tried only when the array is full; gc can lower size, which is why n
            // is read again below.
            if (needsGc && n >= keys.length) {
                gc();
            }

            n = size;
            if (n >= keys.length) {
                int[] nkeys = new int[ArrayUtils.idealIntArraySize(n + 1)];
                Object[] nvalues = new Object[ArrayUtils.idealIntArraySize(n + 1)];
                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);
                keys = nkeys;
                values = nvalues;
            }

            keys[n] = key;
            values[n] = value;
            size = n + 1;
            return;
        }

        insert(key, value);
    }

    /**
     * Puts a key/value pair at its sorted position in the array,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void insert(int key, E value) {
        // The code relies on a negative result being the bitwise complement of the insertion
        // point.
        int i = ArrayUtils.binarySearch(keys, size, key);

        if (i >= 0) {
            // An exact match also overwrites a DELETED marker, which revives that key.
            values[i] = value;
        } else {
            i = ~i;

            // Reusing the slot keeps the order, since the key lies between its neighbours.
            // Example: keys [2,4,6] with 4 deleted; inserting 3 gives ~1, and slot 1 becomes 3
            // without any shift.
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            if (needsGc && size >= keys.length) {
                gc();
                // gc moved entries, so the insertion point from the first search is stale and must
                // be found again.
                i = ~ArrayUtils.binarySearch(keys, size, key);
            }

            if (size >= keys.length) {
                int n = ArrayUtils.idealIntArraySize(size + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // Moves the tail one place right to open slot i; System.arraycopy handles the
            // overlapping ranges.
            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    /**
     * Removes all key-value mappings from this SparseArray.
     */
    public void clear() {
        // Nulls only the used range so values can be collected; both arrays keep their capacity.
        int n = size;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        size = 0;
        needsGc = false;
    }

    /**
     * Creates a shallow copy of the SparseArray.
     */
    @SuppressWarnings("unchecked")
    @Override public SparseObjectArray<E> clone() {
        SparseObjectArray<E> clone = null;
        try {
            clone = (SparseObjectArray<E>) super.clone();
            // The arrays are copied so later changes to either map don't affect the other, but the
            // stored values are shared. needsGc and size come over through super.clone.
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
        return clone;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public E get(int key) {
        return get(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    @SuppressWarnings("unchecked")
    public E get(int key, E valueIfKeyNotFound) {
        // No gc here: a deleted key is still found by the search, so the DELETED check is what
        // hides it.
        int i = ArrayUtils.binarySearch(keys, size, key);

        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) values[i];
        }
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void delete(int key) {
        int i = ArrayUtils.binarySearch(keys, size, key);

        if (i >= 0) {
            // A repeated delete, or a key that is absent, changes nothing.
            if (values[i] != DELETED) {
                values[i] = DELETED;
                needsGc = true;
            }
        }
    }

    /**
     * Removes the mapping at the given index.
     */
    public void removeAt(int index) {
        // index is a raw slot position, not checked against size. Because this does not run gc,
        // indices taken after the last gc stay valid until the next call that runs it.
        if (values[index] != DELETED) {
            values[index] = DELETED;
            needsGc = true;
        }
    }

    /**
     * Returns the number of key-value mappings that this SparseArray
     * currently stores.
     */
    public int size() {
        if (needsGc) {
            gc();
        }

        return size;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     *
     * <p>The keys corresponding to indices in ascending order are guaranteed to
     * be in ascending order, e.g., <code>keyAt(0)</code> will return the
     * smallest key and <code>keyAt(size()-1)</code> will return the largest
     * key.</p>
     */
    public int keyAt(int index) {
        if (needsGc) {
            gc();
        }

        return keys[index];
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     *
     * <p>The values corresponding to indices in ascending order are guaranteed
     * to be associated with keys in ascending order, e.g.,
     * <code>valueAt(0)</code> will return the value associated with the
     * smallest key and <code>valueAt(size()-1)</code> will return the value
     * associated with the largest key.</p>
     */
    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (needsGc) {
            gc();
        }

        return (E) values[index];
    }

    /**
     * Finds the index of the given key, or a negative number
     * to mark the insert location if it is not found.
     */
    public int indexOfKey(int key) {
        if (needsGc) {
            gc();
        }

        // Runs gc first, so a non-negative result can be passed straight to keyAt or valueAt.
        return ArrayUtils.binarySearch(keys, size, key);
    }

    /**
     * Returns an index for which {@link #valueAt} would return the
     * specified key, or a negative number if no keys map to the
     * specified value.
     * Beware that this is a linear search, unlike lookups by key,
     * and that multiple keys can map to the same value and this will
     * find only one of them.
     */
    public int indexOfValue(E value) {
        if (needsGc) {
            gc();
        }

        for (int i = 0; i < size; i++) {
            // Matches by identity, not equals: two equal but distinct strings do not match.
            if (values[i] == value) {
                return i;
            }
        }

        return -1;
    }


    /**
     * Returns a string representation of the object.
     */
    @Override
    public String toString() {
        // size() runs gc, so the loop below reads the compacted size field; 28 characters per
        // entry is only the builder's starting capacity.
        if (size() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i=0; i<size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            E value = valueAt(i);
            // Printing the map itself would call this toString again and recurse without end,
            // hence the placeholder text.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

}
