/*
 * Runs the video chooser end to end under Robolectric. It seeds a fake device media store with
 * three copies of one served clip, registered at different durations and ages. It opens the
 * chooser through the chooser service with 3 s to 300 s bounds, then checks the grid, the
 * previewed pick, the refusal of an out-of-bounds tap and the cut flow into the editor. video()
 * downloads the clip and registers its decoder metadata through metadata(). The cut's destination
 * path gets the same metadata before the editor starts. The service callback fills the result
 * list, which is checked after the editor finishes.
 */
package com.evsaria.android.m_chooser;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.evsaria.android.i_chooser.ChooserParams;
import com.evsaria.android.i_chooser.ChooserService;
import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.m_chooser.impl.video.VideoChooserActivity;
import com.evsaria.android.m_videoeditor.impl.VideoCutActivity;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.DeviceMediaStore;
import com.evsaria.standin.StandInRule;
import com.ss.android.socialbase.mediamanager.MediaModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static com.evsaria.android.m_chooser.ImageChooserTest.idle;
import static com.evsaria.android.m_chooser.ImageChooserTest.toastText;
import static com.evsaria.android.m_chooser.ImageChooserTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video chooser (J6) as a post opens it with its duration bounds: the first video within them
 * is chosen and plays in the chooser's preview through the app's media preview service; a video
 * out of bounds is refused; the cut button opens the video editor, whose cut comes back as the
 * result.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoChooserTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void choosesAVideoWithinTheBoundsPreviewsAndCutsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Public directories under external storage are only usable once the state reads as
        // mounted, so this comes before any file is written to DCIM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The media store is installed before any video is added and before the chooser queries
        // it.
        DeviceMediaStore.install();
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_fresco);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Seconds, to match the date values passed below. The ages give the order fits (oldest),
        // long, short (newest).
        long now = System.currentTimeMillis() / 1000;
        File fits = video(camera, "fits.mp4");
        // Only 8000 ms lies inside 3000..300000; 400000 is above the maximum and 2000 below the
        // minimum.
        DeviceMediaStore.addVideo(app.getContentResolver(), fits, 8000, now - 300);
        File tooLong = video(camera, "long.mp4");
        DeviceMediaStore.addVideo(app.getContentResolver(), tooLong, 400000, now - 200);
        File tooShort = video(camera, "short.mp4");
        DeviceMediaStore.addVideo(app.getContentResolver(), tooShort, 2000, now - 100);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<IChooserModel> result = new ArrayList<>();
        ChooserParams params = new ChooserParams.Builder().setMinDuration(3000).setMaxDuration(300000)
                .setTitle("publish").setSubtitle("feed").build();
        ServiceLocator.create(ChooserService.class).openChooserWithParams(host, params, result::addAll);
        Intent open = shadowOf(host).getNextStartedActivity();
        VideoChooserActivity chooser = Robolectric.buildActivity(VideoChooserActivity.class, open).setup().get();
        GridView grid = chooser.findViewById(R.id.chooser_gv_video);
        // Four cells are one leading tile plus the three seeded videos.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // The leading tile has id -1, so it is not one of the seeded rows.
        assertEquals(-1, ((MediaModel) grid.getAdapter().getItem(0)).getId());
        // The rows are newest first, so position 1 is short.mp4, 2 is long.mp4 and 3 is fits.mp4.
        assertEquals(tooShort.getPath(), ((MediaModel) grid.getAdapter().getItem(1)).getFilePath());

        // The newest video within 3 s..300 s is chosen and plays in the preview, muted and looping.
        FrameLayout videoFrame = chooser.findViewById(R.id.fl_video);
        waitFor(() -> videoFrame.findViewById(com.ss.android.m_videoplay.R.id.video) != null);
        TextureView surface = videoFrame.findViewById(com.ss.android.m_videoplay.R.id.video);
        // Robolectric supplies no real surface, so the test gives the TextureView one and fires
        // its listener itself. The 240x320 size matches the registered metadata.
        SurfaceTexture texture = new SurfaceTexture(0);
        surface.setSurfaceTexture(texture);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 240, 320);
        // The mask hides once the preview has started.
        waitFor(() -> videoFrame.findViewById(R.id.chooser_v_mask).getVisibility() == View.GONE);
        TextView duration = videoFrame.findViewById(R.id.chooser_video_ctr_duration_tv);
        // 8000 ms from the metadata shows as 00:08.
        waitFor(() -> "00:08".equals(duration.getText().toString()));
        assertEquals(View.GONE, chooser.findViewById(R.id.chooser_v_no_video).getVisibility());

        // A video longer than the bound is refused; the choice stays.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // Position 2 is long.mp4 at 400000 ms, above the 300000 bound.
        assertEquals("Choose a video between the shortest and the longest length", toastText());

        // Cut: the editor opens on the chosen video; its cut is the chooser's result.
        View cut = videoFrame.findViewById(R.id.chooser_tv_video_cut);
        assertEquals(View.VISIBLE, cut.getVisibility());
        cut.performClick();
        Intent editor = shadowOf(chooser).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), editor.getComponent().getClassName());
        // The source is still fits.mp4, so the refused tap left the earlier choice in place.
        assertEquals(fits.getPath(), editor.getStringExtra("src_path"));
        String cutPath = editor.getStringExtra("dest_path");
        assertNotNull(cutPath);
        // The editor's output path gets metadata before the editor starts, so reading it returns
        // values.
        metadata(cutPath);
        VideoCutActivity cutScreen = Robolectric.buildActivity(VideoCutActivity.class, editor).setup().get();
        // Lets the editor's posted startup work run before the finish button is pressed.
        idle();
        cutScreen.findViewById(com.evsaria.android.m_videoeditor.R.id.videoeditor_cut_tv_finish).performClick();
        // The service callback is result::addAll, so one entry means the cut came back through it.
        waitFor(() -> result.size() == 1);
        assertTrue(chooser.isFinishing());
        assertEquals(cutPath, result.get(0).getFilePath());
        // A non-empty file shows the cut was actually written, not only named.
        assertTrue(new File(cutPath).length() > 0);
        assertEquals(IChooserModel.TYPE_VIDEO, result.get(0).getType());
    }

    /** A small mp4 of 8 s, as the stand-in's video host serves it, with what the decoder reads. */
    private File video(File dir, String name) throws Exception {
        // Creates DCIM/Camera on the first call. Later calls find it already there.
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream in = new URL(standIn.server.url() + "/video/m/v0200f0000demo2.mp4").openStream()) {
            // REPLACE_EXISTING lets the copy overwrite a file that is already present under the
            // same name.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The shadow retriever looks metadata up by this exact path string.
        metadata(file.getPath());
        return file;
    }

    /**
     * Every path reports 8000 ms here, so the bounds the chooser applies must come from the
     * durations given to DeviceMediaStore.addVideo.
     */
    static void metadata(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
    }
}
