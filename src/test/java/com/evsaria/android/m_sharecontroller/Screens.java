package com.evsaria.android.m_sharecontroller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.evsaria.superb.feedui.FeedHomeTest;
import com.ss.ttnet.HostConfig;


import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;


/**
 * Drives the screens of the search, share and report tests: lays a window out, waits for what
 * background work brings, finds shown views by id or text.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * Puts the stand-in server's picture at this URL into the image pipeline's disk cache, as a
     * screen that showed it leaves it (the pipeline's own client does not reach the stand-in);
     * returns its bytes.
     */
    public static byte[] cacheImage(String url) throws Exception {
        byte[] bytes = new OkHttpClient().newCall(new Request.Builder().url(HostConfig.resolve(url)).build())
                .execute().body().bytes();
        ImagePipelineFactory.getInstance().getMainFileCache().insert(
                DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null),
                out -> out.write(bytes));
        return bytes;
    }

    public static void settle(View v) throws InterruptedException {
        FeedHomeTest.settle(v);
    }

    public static void await(Callable<Boolean> done, View v) throws Exception {
        FeedHomeTest.await(done, v);
    }

    public static View first(View v, int id) {
        return FeedHomeTest.first(v, id);
    }

    /**
     * The shown text view whose text is exactly this, or null.
     */
    public static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> texts(View v) {
        return FeedHomeTest.texts(v);
    }
}
