/*
 * A loader taking any arguments and answering with a boolean.
 */
package com.ss.android.socialbase.basenetwork.depend;

public interface IDependLoader {
    boolean load(Object... args);
}
