/*
 * Makes one-off random strings from a single shared SecureRandom and hex-encodes them through
 * HashUtils.
 */
package com.quadara.elnolin.commons.util;

import java.security.SecureRandom;

public class GeneratorUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A fresh random value for one request: prefix followed by 32 hex digits.
     */
    public static String nonce(String prefix) {
        // 16 random bytes become 32 hex digits, so nonce("n-") returns 34 characters.
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return prefix + HashUtils.toHex(bytes);
    }
}
