/*
 * Stand-in for the common utility library's CollectionUtils.
 */
package com.evsaria.common.utility.collection;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
