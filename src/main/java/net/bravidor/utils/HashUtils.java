package net.bravidor.utils;

/**
 * Hash util functions
 */
public class HashUtils {

    // folds the high 32 bits into the low 32 bits
    public static int hashLong(long key) {
        // Matches Long.hashCode: 0x100000001L gives 1 ^ 1 = 0 after the cast.
        return (int) (key ^ (key >>> 32));
    }


}
