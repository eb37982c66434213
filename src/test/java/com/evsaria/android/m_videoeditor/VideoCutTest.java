/*
 * Exercises the video cut editor as a chooser would open it, through VideoController.cutVideo with
 * a plain Activity standing as the caller. The editor is built from the intent that call started,
 * and the outcome arrives through IVideoCutCallback into a list. The first test drags the right
 * handle inward and finishes. It then checks that the reported length is shorter than the whole
 * video and matches the duration stored in the written file. The second test passes an unparsable
 * file, which must fail at once with a toast. It then opens a real video and presses back, which
 * must add no callback and write no file. The helpers drag, findTagged and mp4DurationMs serve
 * both tests.
 */
package com.evsaria.android.m_videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evsaria.android.base.video2.VideoController;
import com.evsaria.android.i_videoeditor.IVideoCutCallback;
import com.evsaria.android.i_videoeditor.VideoCutParam;
import com.evsaria.android.m_videoeditor.impl.VideoCutActivity;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video cut editor (J8) opened the way the video chooser opens it, through the app's media
 * preview service: a shorter range picked with the right handle is written to the chooser's path
 * and its length handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCutTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void rightHandlePicksARangeThatIsWrittenAndReturned() throws Exception {
        ShellApplicationTest.awaitTasks(RuntimeEnvironment.getApplication(), com.evsaria.android.shell.R.string.init_sm);
        Activity chooser = Robolectric.buildActivity(Activity.class).setup().get();
        // an 8 s video from the gallery
        File video = new File(chooser.getCacheDir(), "DCIM_0002.mp4");
        // The source video is downloaded from the rule's server into the chooser's cache
        // directory, replacing any earlier copy.
        try (InputStream in = new URL(standIn.server.url() + "/video/m/v0200f0000demo2.mp4").openStream()) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File cut = new File(chooser.getExternalCacheDir(), "cut.mp4");
        // A success adds the reported length and a failure adds -1, so a single entry tells which
        // way the cut ended.
        List<Long> results = new ArrayList<>();
        new VideoController().cutVideo(chooser, new VideoCutParam.Builder().setSrcPath(video.getPath())
                .setDestPath(cut.getPath()).setEnterFrom("publish").setSource("video").build(), new IVideoCutCallback() {
            @Override
            public void onCutSuccess(long durationMs) {
                results.add(durationMs);
            }

            @Override
            public void onCutFailed() {
                results.add(-1L);
            }
        });
        // cutVideo only starts the editor, which Robolectric records without launching, so the
        // editor is built from the started intent.
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), intent.getComponent().getClassName());
        // visible() attaches the window so the handles are laid out before getX and getWidth are
        // read below.
        VideoCutActivity editor = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        View left = findTagged(editor.getWindow().getDecorView(), "left");
        View right = findTagged(editor.getWindow().getDecorView(), "right");
        // Worked example: with left at x=100, right at x=500 and a right handle 40 wide, the gap
        // is 400. The drag then runs from 520 to 420, a quarter of the gap to the left.
        float startGap = right.getX() - left.getX();
        float x = right.getX() + right.getWidth() / 2f;
        drag(right, x, x - startGap / 4);
        // The drag must narrow the range; an unchanged gap means the handle ignored the touch.
        assertTrue(right.getX() - left.getX() < startGap);

        editor.findViewById(R.id.videoeditor_cut_tv_finish).performClick();
        // Polls up to 100 times, 50 ms apart (about five seconds), until a callback has added a
        // result.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, results.size());
        long duration = results.get(0);
        // The range must be at least 3000 ms and strictly shorter than the full 8-second source.
        assertTrue("range " + duration, duration >= 3000 && duration < 8000);
        // A 1 ms tolerance covers rounding, since mp4DurationMs divides with integer arithmetic.
        assertEquals(duration, mp4DurationMs(Files.readAllBytes(cut.toPath())), 1);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void unreadableVideoFailsAndCloseCancelsWithoutAResult() throws Exception {
        ShellApplicationTest.awaitTasks(RuntimeEnvironment.getApplication(), com.evsaria.android.shell.R.string.init_sm);
        Activity chooser = Robolectric.buildActivity(Activity.class).setup().get();
        File notVideo = new File(chooser.getCacheDir(), "note.mp4");
        // Eight bytes form one MP4 box header, size 8 and type free, with no movie box behind it,
        // so parsing cannot find a video.
        Files.write(notVideo.toPath(), new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        File video = new File(chooser.getCacheDir(), "DCIM_0003.mp4");
        try (InputStream in = new URL(standIn.server.url() + "/video/m/v0200f0000demo1.mp4").openStream()) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        List<String> results = new ArrayList<>();
        IVideoCutCallback callback = new IVideoCutCallback() {
            @Override
            public void onCutSuccess(long durationMs) {
                results.add("success");
            }

            @Override
            public void onCutFailed() {
                results.add("failed");
            }
        };
        VideoController controller = new VideoController();
        controller.cutVideo(chooser, new VideoCutParam.Builder().setSrcPath(notVideo.getPath())
                .setDestPath(new File(chooser.getCacheDir(), "a.mp4").getPath()).build(), callback);
        VideoCutActivity editor = Robolectric.buildActivity(VideoCutActivity.class,
                shadowOf(chooser).getNextStartedActivity()).create().get();
        // Only create() is needed, because the parse failure finishes the editor during onCreate.
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.videoeditor_parse_error), ShadowToast.getTextOfLatestToast());
        // The unparsable file yields exactly one failure callback.
        assertEquals("[failed]", results.toString());

        File out = new File(chooser.getCacheDir(), "b.mp4");
        controller.cutVideo(chooser, new VideoCutParam.Builder().setSrcPath(video.getPath())
                .setDestPath(out.getPath()).build(), callback);
        editor = Robolectric.buildActivity(VideoCutActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup().visible().get();
        // Backing out of the second editor leaves the list as it was, so cancelling reports
        // nothing, and no output file is written.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals("[failed]", results.toString());
        assertTrue(!out.exists());
    }

    /**
     * Sends a down event at from, then a move to to 50 ms later. It idles the main looper 50 ms,
     * sends an up event at to 100 ms after the down, and idles again. The y coordinate stays at 10
     * throughout.
     */
    private static void drag(View handle, float from, float to) {
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /**
     * A depth-first, pre-order search: a view is checked before its children, which are searched
     * in child order. The first view whose tag equals the string is returned, or null if none
     * does.
     */
    private static View findTagged(View v, String tag) {
        if (tag.equals(v.getTag())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findTagged(((android.view.ViewGroup) v).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The movie header's duration (version 0: timescale, then duration).
     */
    static long mp4DurationMs(byte[] mp4) {
        // ISO-8859-1 maps each byte to one char, so an index in the string is the same index in
        // the byte array.
        String text = new String(mp4, java.nio.charset.StandardCharsets.ISO_8859_1);
        int at = text.indexOf("mvhd") + 4;
        ByteBuffer buffer = ByteBuffer.wrap(mp4);
        // at points just past the mvhd type. In a version 0 header the version and flags, creation
        // time and modification time take 12 bytes, so the timescale sits at +12 and the duration
        // at +16. Masking reads both as unsigned, and multiplying before dividing keeps precision.
        // Example: a timescale of 600 and a duration of 3600 give 3600*1000/600 = 6000 ms.
        return (buffer.getInt(at + 16) & 0xffffffffL) * 1000 / (buffer.getInt(at + 12) & 0xffffffffL);
    }
}
