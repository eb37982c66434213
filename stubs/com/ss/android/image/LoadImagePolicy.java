/*
 * Stand-in for the image library's LoadImagePolicy: whether a list image loads by itself.
 */
package com.ss.android.image;

public enum LoadImagePolicy {
    ALWAYS, NEVER
}
