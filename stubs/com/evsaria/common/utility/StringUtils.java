/*
 * Stand-in for the common utility library's StringUtils.
 */
package com.evsaria.common.utility;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
