/*
 * Stand-in for the common utility library's Reflect: chained calls by reflection; any failure
 * is thrown as IllegalStateException.
 */
package com.evsaria.common.utility.reflect;

import java.lang.reflect.Method;

public class Reflect {
    private final Class<?> type;
    private final Object object;

    private Reflect(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static Reflect on(String className) {
        try {
            return new Reflect(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Reflect call(String name) {
        return call(name, new Class<?>[0]);
    }

    public Reflect call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = type.getDeclaredMethod(name, types);
            method.setAccessible(true);
            Object result = method.invoke(object, args);
            return new Reflect(result == null ? Object.class : result.getClass(), result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
