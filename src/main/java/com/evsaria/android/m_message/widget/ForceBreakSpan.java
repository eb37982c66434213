/*
 * Marker span whose text AntiShifterTextView keeps whole on a new line.
 */
package com.evsaria.android.m_message.widget;

public class ForceBreakSpan {
}
