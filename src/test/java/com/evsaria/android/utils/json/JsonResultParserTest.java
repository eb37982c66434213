/*
 * Checks how ObjectResultParser turns a response body into an ApiResult.
 */
package com.evsaria.android.utils.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsaria.android.utils.ApiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonResultParserTest {

    @Test
    public void onlyStatusCodeZeroIsSuccess() {
        ObjectResultParser parser = new ObjectResultParser();
        ApiResult ok = parser.parse("{\"status_code\":0,\"prompt\":\"done\",\"data\":{\"a\":1}}");
        assertTrue(ok.isSuccess());
        assertEquals("done", ok.getMessage());
        // The data object comes back as its JSON text.
        assertEquals("{\"a\":1}", ok.getData());

        ApiResult noStatus = parser.parse("{\"prompt\":\"x\",\"data\":{\"a\":1}}");
        assertFalse(noStatus.isSuccess());
        // Without status_code the code reads -1, which is not success.
        assertEquals(-1, noStatus.getCode());

        // Text that is not JSON, and empty text, also parse to a failed result rather than
        // throwing.
        assertFalse(parser.parse("not json").isSuccess());
        assertFalse(parser.parse("").isSuccess());
    }
}
