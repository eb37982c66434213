/*
 * Marker span whose range AntiShifterTextView ends with an ellipsis when the text overflows.
 */
package com.evsaria.android.m_message.widget;

public class EllipsisSpan {
    int offset;

    public EllipsisSpan() {
        offset = 0;
    }
}
