/*
 * Hashes a string with MD5 into 32 lower-case hex digits; toFileName applies it to a URL, so every
 * URL maps to a name of the same length.
 */
package net.bravidor.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * URL helpers: the request signature and the cache file name of a URL.
 */
public class UrlUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String digest(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The mask after the shift undoes sign extension: byte 0xA5 shifts to -6, and -6 &
                // 0xF is 10, giving 'a'; then 0xA5 & 0xF gives '5'.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The digest of the URL, which is a safe file name of fixed length.
     */
    public static String toFileName(String url) {
        return digest(url);
    }
}
