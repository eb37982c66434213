/*
 * Checks CountFormatter's text: negatives show 0, and up to 9999 the digits stand. Above that,
 * counts use the 万 (ten thousand) or 亿 (hundred million) unit, e.g. 12345 as 1.2万 but 123456 as
 * 12万.
 */
package com.evsaria.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountFormatterTest {

    @Test
    public void countsAboveTenThousandTakeAUnit() {
        CountFormatter formatter = new CountFormatter(RuntimeEnvironment.getApplication());
        assertEquals("0", formatter.formatCount(-5));
        assertEquals("9999", formatter.formatCount(9999));
        assertEquals("1.2万", formatter.formatCount(12345));
        assertEquals("12万", formatter.formatCount(123456));
        assertEquals("1.5亿", formatter.formatCount(150000000));
        assertEquals("20亿", formatter.formatCount(2000000000));
    }
}
