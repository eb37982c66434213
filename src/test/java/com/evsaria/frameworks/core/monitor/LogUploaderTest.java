/*
 * Tests LogUploader's sending rules with two configured hosts. A fake HTTP client records each URL
 * it is sent to and answers from a queue of prepared replies. setUp replaces the static config
 * source and client before each test and makes a fresh uploader.
 */
package com.evsaria.frameworks.core.monitor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {
    private final List<String> sentTo = new ArrayList<>();
    private final LinkedList<HttpResponse> replies = new LinkedList<>();
    private LogUploader.UploaderImpl uploader;

    @Before
    public void setUp() {
        MonitorConfig.setConfigSource(new MonitorConfig.DefaultConfig() {
            @Override
            public List<String> getTags() {
                return Arrays.asList("http://mon.alpha.example/", "http://mon.beta.example/");
            }
        });
        LogUploader.setHttpClient((appId, url, data, api, mime) -> {
            sentTo.add(url);
            // poll gives null once the queue is empty.
            return replies.poll();
        });
        uploader = new LogUploader.UploaderImpl(RuntimeEnvironment.getApplication(), "monitor");
    }

    private void reply(int code, String body) throws Exception {
        HttpResponse response = new HttpResponse();
        response.code = code;
        response.body = body == null ? null : new JSONObject(body);
        replies.add(response);
    }

    @Test
    public void nextHostIsTriedOnlyWhenNoneAnswered() throws Exception {
        reply(-1, null);
        reply(200, "{\"message\":\"success\"}");
        // A -1 code counts as no answer, so the second host is tried, and its success makes the
        // batch upload.
        assertTrue(uploader.shouldUpload("{}"));
        assertEquals(Arrays.asList("http://mon.alpha.example/", "http://mon.beta.example/"), sentTo);

        reply(400, "{\"message\":\"bad\"}");
        assertFalse(uploader.shouldUpload("{}"));
        // A 400 is an answer, so the batch fails and no other host is tried: one more send in all.
        assertEquals(3, sentTo.size());
    }

    @Test
    public void serverErrorPausesSendingAndCrashReplyDropsBatches() throws Exception {
        reply(503, null);
        assertFalse(uploader.shouldUpload("{}"));
        assertFalse(uploader.shouldUpload("{}"));
        // After a 503 the next call sends nothing, so sending is held off.
        assertEquals(1, sentTo.size());
        assertFalse(uploader.isForced());

        uploader = new LogUploader.UploaderImpl(RuntimeEnvironment.getApplication(), "monitor");
        // Made the static policy, so canUpload consults this uploader.
        LogUploader.setPolicy(uploader);
        reply(200, "{\"is_crash\":1}");
        assertFalse(uploader.shouldUpload("{}"));
        assertTrue(uploader.isForced());
        // An is_crash reply fails the batch yet forces the uploader, and the static check then
        // lets uploads through. The count of two includes the earlier 503 send.
        assertTrue(LogUploader.canUpload("{}"));
        assertEquals(2, sentTo.size());
    }
}
