package net.bravidor.engine;

/**
 * SparseArrays map longs to Objects.  Unlike a normal array of Objects,
 * there can be gaps in the indices.
 *
 * <p>Note that this container keeps its mappings in an array data structure,
 * using a binary search to find keys. Removed entries are marked as deleted
 * and compacted later.</p>
 *
 * <p>It is possible to iterate over the values in this container using
 * {@link #valueAt(int)}, which returns the values in the order of their keys.</p>
 */
@SuppressWarnings("unchecked")
public class LongSparseArray<E> implements Cloneable {
    /**
     * Removed slots are marked by identity with this object, so a stored null stays distinct from
     * a removed entry.
     */
    private static final Object DELETED = new Object();
    private boolean garbage = false;

    private long[] keys;
    private Object[] values;
    private int size;

    /**
     * Creates a new LongSparseArray containing no mappings.
     */
    public LongSparseArray() {
        this(12);
    }

    /**
     * Creates a new LongSparseArray containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings (at least 4).
     */
    public LongSparseArray(int initialCapacity) {
        // Capacity is never below 4. The default constructor asks for 12.
        initialCapacity = Math.max(4, initialCapacity);
        keys = new long[initialCapacity];
        values = new Object[initialCapacity];
        size = 0;
    }

    // Binary search without any argument validation.
    private static int binarySearch(long[] array, int firstIndex, int count, long value) {
        int lo = firstIndex - 1, hi = firstIndex + count;
        while (hi - lo > 1) {
            int mid = (hi + lo) >>> 1;
            if (array[mid] < value)
                lo = mid;
            else
                hi = mid;
        }
        // The result is the match index, or the complement of the insertion point when the key is
        // absent.
        if (hi == firstIndex + count)
            return ~(firstIndex + count);
        else
            if (array[hi] == value)
                return hi;
            else
                return ~hi;
    }

    /**
     * Returns the buffer size to allocate for the requested capacity.
     *
     * @param curCapacity requested capacity
     * @return the buffer size to allocate
     */
    public static int idealCapacity(int curCapacity) {
        return curCapacity;
    }

    /**
     * Live entries move down in key order. Slots past the new size are not cleared.
     */
    private void compact() {
        int size = this.size;
        long[] keys = this.keys;
        Object[] values = this.values;
        int i = 0;
        int j = 0;
        for (; i < size; i++) {
            Object value = values[i];
            if (value == DELETED) continue;
            if (i != j) {
                keys[j] = keys[i];
                values[j] = value;
            }
            j++;
        }
        garbage = false;
        this.size = j;
    }


    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
    */
    public E get(long key, E valueIfKeyNotFound) {
        int i = binarySearch(keys, 0, size, key);
        if (i < 0 || values[i] == DELETED)
            return valueIfKeyNotFound;
        else
            return (E) values[i];
    }

    /**
     * Removes the mapping from the specified key, if there was any,
     * and returns its corresponding value.
     */
    public E removeAndGet(long key) {
        int i = binarySearch(keys, 0, size, key);
        if (i >= 0) {
            E result = (E) values[i];
            // Null is returned both for a missing key and for a key whose value was null.
            if (result != DELETED) {
                values[i] = DELETED;
                garbage = true;
                return result;
            }
        }
        return null;
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     *
     * @return true if a non-null value was removed
     */
    public boolean delete(long key) {
        // A key mapped to null is still removed but reports false.
        return removeAndGet(key) != null;
    }


    public void copyFrom(LongSparseArray<E> clone) {
        // size() compacts the source first, so the copied range holds no removed entries and the
        // copied garbage flag is false.
        int size2 = clone.size();
        if (capacity() < size2) {
            keys = clone.keys.clone();
            values = clone.values.clone();
        } else {
            // When capacity is enough, only the first size2 slots are overwritten. Older entries
            // beyond them stay in the arrays.
            System.arraycopy(clone.keys, 0, keys, 0, size2);
            System.arraycopy(clone.values, 0, values, 0, size2);
        }
        size = size2;
        this.garbage = clone.garbage;
    }

    /**
     * Returns true if this SparseArray has no mappings.
     *
     * @return True when size() is zero.
     */
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Returns true if the specified key is mapped to a non-null value.
     *
     * @param key The long key
     * @return true if there is a matching key-value pair in the container.
     */
    public boolean containsKey(long key) {
        // Keys mapped to null count as absent.
        return get(key, null) != null;
    }

    /**
     * Returns the number of key-value mappings that this SparseArray currently stores.
     *
     * @return the number of mappings in this SparseArray.
     */
    public int size() {
        // Reading the size compacts, so indices used with valueAt may shift afterwards.
        if (garbage) {
            compact();
        }

        return size;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public E getValue(long key) {
        return get(key, null);
    }


    /**
     * Get the Object stored at the specified index.
     *
     * @param index data position to retrieve
     */
    public E valueAt(int index) {
        // The index is into compacted storage in key order. It must be below size(), since only
        // the array length is checked.
        if (garbage) {
            compact();
        }
        return (E) values[index];
    }


    /**
     * Appends the Object to the end of this sparse array, falling back to
     * {@link #put(long, Object)} if the key is not greater than the last key.
     *
     * @param key The key to add.
     * @param value The value to add.
     */
    public void append(long key, E value) {
        // Only a key greater than the last one takes the fast path. Otherwise put finds its sorted
        // position.
        if (size != 0 && key <= keys[size - 1]) {
            put(key, value);
            return;
        }

        if (garbage && size == keys.length) {
            compact();
        }

        int pos = size;
        // append grows by one slot, while put grows by 12.
        if (pos == keys.length) {
            int n = idealCapacity(pos + 1);

            long[] nkeys = new long[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        keys[pos] = key;
        values[pos] = value;
        size = pos + 1;
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void put(long key, E value) {
        int i = binarySearch(keys, 0, size, key);
        if (i >= 0) {
            values[i] = value;
        } else {
            i = ~i;
            // A removed slot at the insertion point can take the key without shifting. The key
            // lies between its neighbors, so order is kept.
            if(i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }
            // Compaction happens only when storage is full. Indices then change, so the search is
            // repeated.
            if (garbage && size == keys.length) {
                compact();

                // Search again because indices may have changed.
                i = ~binarySearch(keys, 0, size, key);
            }
            if (size == keys.length) {
                // Growth adds 12 slots, so most following inserts do not reallocate.
                int n = idealCapacity(size + 12);

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }
            // The tail shifts right by one to open slot i.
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
     * Compacts deleted entries, if there are any.
     */
    public void gc() {
        if (garbage)
            compact();
    }

    /**
     * Grows the storage to hold at least the specified number of mappings.
     *
     * @param needed how much space is needed
     */
    public void ensureCapacity(int needed) {
        // Growth is to exactly the needed size, and storage never shrinks.
        if (capacity() < needed) {
            int n = idealCapacity(needed);

            long[] nKeys = new long[n];
            Object[] nValues = new Object[n];

            // Preserve existing data
            System.arraycopy(keys, 0, nKeys, 0, keys.length);
            System.arraycopy(values, 0, nValues, 0, values.length);

            keys = nKeys;
            values = nValues;
        }
    }

    public int capacity() {
        return keys.length;
    }


    @Override
    public Object clone() {
        return copy();
    }

    public LongSparseArray<E> copy() {
        LongSparseArray clone = new LongSparseArray();
        clone.size = size;
        clone.garbage = garbage;
        clone.keys = keys.clone();
        clone.values = values.clone();
        return clone;
    }
}
