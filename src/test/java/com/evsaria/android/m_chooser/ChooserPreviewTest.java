package com.evsaria.android.m_chooser;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.evsaria.android.i_chooser.ChooserService;
import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.m_chooser.impl.image.ImagePreviewActivity;
import com.evsaria.android.m_chooser.impl.video.VideoPreviewActivity;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.DeviceMediaStore;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.evsaria.android.m_chooser.ImageChooserTest.png;
import static com.evsaria.android.m_chooser.ImageChooserTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post's chosen media previewed full screen (J1f): the images page from the tapped one and close
 * on a tap; the video plays through the app's media preview service and pauses on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooserPreviewTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void previewsChosenImagesAndVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Mounted storage and the write permission let the chooser reach the public DCIM folder
        // the media are placed in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMediaStore.install();
        // Waits for the shell start task named by init_fresco before any chooser screen is built.
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_fresco);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Media store times are in seconds: the items are 30, 20 and 10 seconds old, the video
        // newest, all inside the 60000 ms window queried below.
        long now = System.currentTimeMillis() / 1000;
        DeviceMediaStore.addImage(app.getContentResolver(), png(new File(dir, "one.png")), "image/png", now - 30);
        DeviceMediaStore.addImage(app.getContentResolver(), png(new File(dir, "two.png")), "image/png", now - 20);
        File clip = new File(dir, "clip.mp4");
        try (InputStream in = new URL(standIn.server.url() + "/video/m/v0200f0000demo2.mp4").openStream()) {
            Files.copy(in, clip.toPath());
        }
        // The preview intent below is expected to carry width 240 for this clip.
        VideoChooserTest.metadata(clip.getPath());
        DeviceMediaStore.addVideo(app.getContentResolver(), clip, 8000, now - 10);
        ChooserService chooser = ServiceLocator.create(ChooserService.class);
        // After the cache is cleared the query may come back short for a while, hence the polling
        // until three items return.
        chooser.clearCache();
        List<IChooserModel> recent = new ArrayList<>();
        waitFor(() -> {
            recent.clear();
            recent.addAll(chooser.queryChooserModels(60000, 7, false));
            return recent.size() == 3;
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Images: from the second one; a tap on the page closes.
        chooser.previewModels(host, recent.subList(1, 3), 1);
        ImagePreviewActivity images = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewPager pager = images.findViewById(R.id.chooser_vp_local_image);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The selection control is hidden in this plain preview, unlike in the chooser's own
        // preview.
        assertEquals(View.GONE, images.findViewById(R.id.chooser_v_media_selected_wrapper).getVisibility());
        images.findViewById(R.id.chooser_iv_back).performClick();
        assertTrue(images.isFinishing());

        // The video: played through the preview service; a tap pauses it.
        chooser.previewModel(host, recent.get(0));
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(clip.getPath(), open.getStringExtra("path"));
        assertEquals(240, open.getIntExtra("width", 0));
        // The controller is kept so the activity can be paused, stopped and destroyed at the end.
        ActivityController<VideoPreviewActivity> controller = Robolectric.buildActivity(VideoPreviewActivity.class, open).setup();
        VideoPreviewActivity video = controller.get();
        FrameLayout frame = video.findViewById(R.id.fl_video);
        waitFor(() -> frame.findViewById(com.ss.android.m_videoplay.R.id.video) != null);
        TextureView surface = frame.findViewById(com.ss.android.m_videoplay.R.id.video);
        // Robolectric gives the TextureView no real surface, so the test makes one and calls the
        // listener itself with a 240 by 320 size.
        SurfaceTexture texture = new SurfaceTexture(0);
        surface.setSurfaceTexture(texture);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 240, 320);
        View play = frame.findViewById(R.id.chooser_ib_preview_play);
        // The mask hides once playback runs, and the play button stays hidden while playing.
        waitFor(() -> frame.findViewById(R.id.chooser_v_mask).getVisibility() == View.GONE);
        assertEquals(View.GONE, play.getVisibility());
        ((View) play.getParent()).performClick();
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        video.findViewById(R.id.chooser_rl_back_wrapper).performClick();
        assertTrue(video.isFinishing());
        controller.pause().stop().destroy();
    }
}
