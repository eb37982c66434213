package com.evsaria.superb.video.view;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.evsaria.android.base.model.VideoModel;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.VideoEndpoints;
import com.evsaria.superb.video.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentVideoSaveTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * The save button asks for storage first; once allowed, the download copy lands in the camera
     * folder with the server's bytes and the media scanner is told.
     */
    @Test
    public void saveButtonAsksForStorageThenSavesTheServersFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = VideoEndpoints.mediaUrl("v0200f0000demo1");
        VideoModel download = VideoModel.fromJson(new JSONObject().put("uri", "v0200f0000demo1")
                .put("url_list", new JSONArray().put(new JSONObject().put("url", url))));
        ActivityController<CommentVideoActivity> controller = CommentVideoActivityTest.open(download);
        CommentVideoActivity activity = controller.get();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/" + Uri.parse(url).getLastPathSegment() + ".mp4");

        View save = activity.findViewById(R.id.video_toolbar_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(saved.exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        CommentVideoActivityTest.waitFor(saved::isFile);
        CommentVideoActivityTest.waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());

        byte[] served;
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(standIn.server.url() + "/video/m/v0200f0000demo1.mp4").build()).execute()) {
            served = response.body().bytes();
        }
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getAbsolutePath(), scan.getData().getPath());
    }
}
