/*
 * Null-safe emptiness test: null and zero-length strings both count as empty.
 */
package net.bravidor.utils;

/**
 * String helpers.
 */
public class StringUtils2 {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
