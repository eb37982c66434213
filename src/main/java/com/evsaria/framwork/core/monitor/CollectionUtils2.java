/*
 * Provides a list emptiness check that treats a null list the same as a list with no elements.
 */
package com.evsaria.framwork.core.monitor;

import java.util.List;

public class CollectionUtils2 {
    /**
     * 判断list是否为空
     *
     * @param list
     */
    public static boolean isListEmpty(List<?> list) {
        return (list == null) || (list.size() == 0);
    }
}
