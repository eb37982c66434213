package com.evsaria.android.m_chooser;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.GridView;

import com.evsaria.android.i_chooser.ChooserParams;
import com.evsaria.android.i_chooser.ChooserService;
import com.evsaria.android.m_chooser.impl.video.VideoChooserActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static com.evsaria.android.m_chooser.ImageChooserTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording from the video chooser's camera tile (J6): the camera app gets a content URI of the
 * app's FileProvider for DCIM/superb and the longest length; what it writes there goes to the
 * media scanner when it comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void recordsThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // On a device the public folders lie in the external storage root; Robolectric keeps
        // them apart unless told.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DeviceMediaStore.install();
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_fresco);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A comment asks for a video of at most five minutes, without the editor.
        ChooserParams params = new ChooserParams.Builder().setMaxDuration(300000).disableCrop().build();
        ServiceLocator.create(ChooserService.class).openChooserWithParams(host, params, models -> { });
        VideoChooserActivity chooser = Robolectric.buildActivity(VideoChooserActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        GridView grid = chooser.findViewById(R.id.chooser_gv_video);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.chooser_v_no_video).getVisibility());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        assertEquals(300, camera.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.evsaria.android.superb.file_provider", output.getAuthority());

        // The camera app writes the file the URI names; the provider serves it back.
        File recorded = new File(new File(MediaUtils.dcimPath, "superb"), output.getLastPathSegment());
        try (InputStream in = new URL(standIn.server.url() + "/video/m/v0200f0000demo2.mp4").openStream()) {
            Files.copy(in, recorded.toPath());
        }
        try (Cursor cursor = app.getContentResolver().query(output, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(recorded.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        shadowOf(chooser).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(recorded.getPath()));
    }
}
