/*
 * Stand-in for the common utility library's StringUtils.
 */
package com.evsaria.common.utility;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Each UTF-8 byte XOR 5, as hex; null stays null.
     */
    public static String encryptWithXor(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : s.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", (b ^ 5) & 0xff));
        }
        return hex.toString();
    }
}
