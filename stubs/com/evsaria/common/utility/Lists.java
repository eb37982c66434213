/*
 * Stand-in for the common utility library's Lists.
 */
package com.evsaria.common.utility;

import java.util.Collection;

public class Lists {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
