package com.evsaria.android.m_chooser;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.evsaria.android.i_chooser.ChooserParams;
import com.evsaria.android.i_chooser.ChooserService;
import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.m_chooser.impl.video.VideoChooserActivity;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.DeviceMediaStore;
import com.evsaria.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.evsaria.android.m_chooser.ImageChooserTest.png;
import static com.evsaria.android.m_chooser.ImageChooserTest.waitFor;
import static com.evsaria.android.m_chooser.ImageChooserTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the choosers rest on: what the caller's flags and limit open, the video duration
 * bounds (ordered, counted in whole seconds, both ends in), and which media count as recent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooserRulesTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Set fresh in setUp for each test, together with the service and host below.
     */
    private Application app;
    private ChooserService chooser;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DeviceMediaStore.install();
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_fresco);
        chooser = ServiceLocator.create(ChooserService.class);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void flagsChooseTheMediaAndTheLimitMustAllowOne() {
        // images with GIFs, still images, GIFs only, neither: each opens its kind of grid
        int[][] flagsToType = {{3, 4}, {2, 5}, {1, 6}, {0, 2}, {7, 4}};
        for (int[] pair : flagsToType) {
            // The 1 and the limit 9 stay fixed, and 9 must come back unchanged as
            // media_max_select_count for every flags value.
            chooser.openChooser(host, pair[0], 1, 9, models -> { });
            Intent open = shadowOf(host).getNextStartedActivity();
            assertEquals(pair[1], open.getIntExtra("media_chooser_type", -1));
            assertEquals(9, open.getIntExtra("media_max_select_count", -1));
        }
        try {
            // A limit of 0 allows no pick, so the call throws and nothing is started.
            chooser.openChooserWithCrop(host, 2, 0, 0, models -> { }, true);
            fail();
        } catch (IllegalArgumentException expected) {
            assertNull(shadowOf(host).getNextStartedActivity());
        }
    }

    @Test
    public void videoBoundsAreOrderedAndCountWholeSeconds() throws Exception {
        // Equal bounds and a negative minimum are both rejected with a RuntimeException, and no
        // activity is started for either.
        for (long[] bounds : new long[][]{{3000, 3000}, {-1, 3000}}) {
            try {
                chooser.openChooserWithParams(host, new ChooserParams.Builder()
                        .setMinDuration(bounds[0]).setMaxDuration(bounds[1]).build(), models -> { });
                fail();
            } catch (RuntimeException expected) {
                assertNull(shadowOf(host).getNextStartedActivity());
            }
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        long now = System.currentTimeMillis() / 1000;
        File justLongEnough = video(new File(dir, "edge.mp4"));
        // Truncated to whole seconds, 300999 ms is 300 s, inside 3 to 300 s, while 2999 ms below
        // is 2 s, outside.
        DeviceMediaStore.addVideo(app.getContentResolver(), justLongEnough, 300999, now - 200);
        File justTooShort = video(new File(dir, "short.mp4"));
        DeviceMediaStore.addVideo(app.getContentResolver(), justTooShort, 2999, now - 100);

        List<IChooserModel> result = new ArrayList<>();
        chooser.openChooserWithParams(host, new ChooserParams.Builder()
                .setMinDuration(3000).setMaxDuration(300000).build(), result::addAll);
        VideoChooserActivity screen = Robolectric.buildActivity(VideoChooserActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        GridView grid = screen.findViewById(R.id.chooser_gv_video);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // 2999 ms is 2 s, under 3 s; 300999 ms is 300 s, at the upper end: that one is chosen.
        screen.findViewById(R.id.chooser_tv_finish).performClick();
        assertEquals(1, result.size());
        assertEquals(justLongEnough.getPath(), result.get(0).getFilePath());
    }

    @Test
    public void recentMediaAreThoseOfTheLastMinuteNewestFirst() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        long now = System.currentTimeMillis() / 1000;
        File old = png(new File(dir, "old.png"));
        // 300 s old, outside the 60000 ms window, so it is left out; the video at 30 s and the
        // photo at 10 s are inside.
        DeviceMediaStore.addImage(app.getContentResolver(), old, "image/png", now - 300);
        File clip = video(new File(dir, "clip.mp4"));
        DeviceMediaStore.addVideo(app.getContentResolver(), clip, 8000, now - 30);
        File photo = png(new File(dir, "new.png"));
        DeviceMediaStore.addImage(app.getContentResolver(), photo, "image/png", now - 10);

        // The home screen refreshes the chooser's cache at start; a post then asks for the last minute.
        chooser.clearCache();
        List<IChooserModel> recent = new ArrayList<>();
        waitFor(() -> {
            recent.clear();
            // Polled because the query can come back empty after clearCache until the cache is
            // filled again.
            recent.addAll(chooser.queryChooserModels(60000, 7, false));
            return !recent.isEmpty();
        });
        // Newest first, the photo added 10 s ago precedes the 30 s old video.
        assertEquals(2, recent.size());
        assertEquals(photo.getPath(), recent.get(0).getFilePath());
        assertEquals(IChooserModel.TYPE_VIDEO, recent.get(1).getType());
        assertEquals(240, recent.get(1).getWidth());
    }

    /**
     * Writes a short placeholder file, registers metadata for its path through
     * VideoChooserTest.metadata, and returns the same file.
     */
    private static File video(File file) throws Exception {
        write(file, new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        VideoChooserTest.metadata(file.getPath());
        return file;
    }
}
