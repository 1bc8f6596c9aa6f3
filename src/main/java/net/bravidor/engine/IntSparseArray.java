package net.bravidor.engine;

/**
 * SparseArrays map integers to Objects. Unlike a normal array of Objects,
 * there can be gaps in the indices.
 *
 * <p>Note that this container keeps its mappings in an array data structure,
 * using a binary search to find keys. Removed entries are marked as deleted
 * and compacted later.</p>
 */
@SuppressWarnings("unchecked")
public class IntSparseArray<E> implements Cloneable {
    /**
     * Removed slots are marked by identity with this object, so a stored null stays distinct from
     * a removed entry.
     */
    private static final Object DELETED = new Object();
    private boolean garbage = false;

    private int[] keys;
    private Object[] values;
    private int size;

    /**
     * Creates a new IntSparseArray containing no mappings.
     */
    public IntSparseArray() {
        this(10);
    }

    /**
     * Creates a new IntSparseArray containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.
     */
    public IntSparseArray(int initialCapacity) {
        initialCapacity = idealCapacity(initialCapacity);
        keys = new int[initialCapacity];
        values = new Object[initialCapacity];
        size = 0;
    }

    // Binary search without any argument validation.
    private static int binarySearch(int[] array, int firstIndex, int count, int value) {
        // lo and hi start one outside the range. The result is the match index or the complement
        // of the insertion point: keys {2, 5, 9} searched for 6 give ~2, which is -3.
        int lo = firstIndex - 1, hi = firstIndex + count;
        while (hi - lo > 1) {
            int mid = (hi + lo) >>> 1;
            if (array[mid] < value)
                lo = mid;
            else
                hi = mid;
        }
        if (hi == firstIndex + count)
            hi = ~(firstIndex + count);
        else if (array[hi] != value)
            hi = ~hi;
        return hi;
    }

    /**
     * Live entries move down in key order. Slots past the new size are not cleared.
     */
    private void compact() {
        int size = this.size;
        int[] keys = this.keys;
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
     * Returns the buffer size to allocate for the requested capacity.
     *
     * @param curCapacity requested capacity
     * @return the buffer size to allocate
     */
    public static int idealCapacity(int curCapacity) {
        // The request is returned unchanged, so growth follows exactly what callers ask for.
        return curCapacity;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public E get(int key) {
        return getOrDefault(key, null);
    }

    /**
     * Only the arrays are cloned. Both copies refer to the same value objects.
     */
    public IntSparseArray<E> copy() {
        IntSparseArray clone = new IntSparseArray();
        clone.size = this.size;
        clone.garbage = this.garbage;
        clone.keys = keys.clone();
        clone.values = values.clone();
        return clone;
    }
    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    public E getOrDefault(int key, E valueIfKeyNotFound) {
        int i = binarySearch(keys, 0, size, key);
        // Removed slots keep their keys and are still found by the search, so the DELETED check is
        // needed.
        if (i < 0 || values[i] == DELETED)
            return valueIfKeyNotFound;
        else
            return (E) values[i];
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public boolean remove(int keyToRemove) {
        int i = binarySearch(keys, 0, size, keyToRemove);
        if (i < 0 || values[i] == DELETED)
            return false;
        else {
            values[i] = DELETED;
            garbage = true;
            return true;
        }
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public boolean delete(int key) {
        return remove(key);
    }


    /**
     * <p>Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.</p>
     */
    public void put(int key, E value) {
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
            if (garbage && size >= keys.length) {
                compact();

                // Search again because indices may have changed.
                i = ~binarySearch(keys, 0, size, key);
            }
            if (size >= keys.length) {
                // Growth is one slot at a time, so every insert into full storage reallocates and
                // copies.
                int n = idealCapacity(size + 1);

                int[] nkeys = new int[n];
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


    @Override
    public Object clone() {
        return copy();
    }
}
