/*
 * Gives the SHA-256 digest of a text and a lowercase hex rendering of any byte array.
 */
package com.quadara.elnolin.commons.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * SHA-256 of the UTF-8 bytes of text.
     */
    public static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer SHA-256, so the checked exception is rethrown
            // unchecked and callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Two lowercase hex digits per byte.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // A byte's two's-complement value is formatted as unsigned, so -1 gives "ff" and 10
            // gives "0a".
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
