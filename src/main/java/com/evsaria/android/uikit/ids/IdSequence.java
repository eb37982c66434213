/*
 * Holds a single int, baseId, copied from a starting counter at class load, after which the
 * counter drops by one.
 */
package com.evsaria.android.uikit.ids;

public final class IdSequence {
    public static final IdSequence INSTANCE = new IdSequence();
    public static final int baseId;
    private static int counter = (int) 1.7179869176000001E09;

    static {
        int i = counter;
        counter = i - 1;
        baseId = i;
    }

    private IdSequence() {
    }
}
