/*
 * Holds one int, baseId, taken from a starting counter when the class loads; the counter is then
 * decremented by one.
 */
package com.evsaria.android.uikit.ids;

public final class TokenSequence {
    public static final TokenSequence INSTANCE = new TokenSequence();
    public static final int baseId;
    private static int counter = (int) 1.7179869176000001E09;

    static {
        int i = counter;
        counter = i - 1;
        baseId = i;
    }

    private TokenSequence() {
    }
}
