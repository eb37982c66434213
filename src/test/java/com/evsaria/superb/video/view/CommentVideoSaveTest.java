/*
 * Robolectric tests of the save button on the comment video screen. Each test builds a VideoModel
 * whose single url_list entry points at a server media URL, opens CommentVideoActivity through
 * CommentVideoActivityTest.open and taps save. The first test checks that storage permission is
 * asked first and that after the grant the file lands in DCIM/Camera with the server's bytes, the
 * dialog shows success and a media-scanner broadcast names the file. The second test holds the
 * server's reply with two latches so it can cancel while the download is still running. dialogText
 * and scanOf read the latest dialog and the recorded broadcasts through Robolectric shadows.
 */
package com.evsaria.superb.video.view;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.uikit.base.SaveProgressDialog;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.StandInServer;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
        // The expected name is the URL's last path segment with ".mp4" appended, under Camera in
        // the public DCIM folder; for a URL ending in slow.mp4 this gives Camera/slow.mp4.mp4, the
        // name the cancel test checks.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/" + Uri.parse(url).getLastPathSegment() + ".mp4");

        View save = activity.findViewById(R.id.video_toolbar_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission the click only requests it, so no file may exist yet.
        assertFalse(saved.exists());

        // The grant is made on the application shadow and the activity is then cycled through
        // pause and resume before the test waits for the save.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        // The scanner broadcast is the signal that the save has finished, so polling for it keeps
        // the byte comparison from reading a half-written file.
        CommentVideoActivityTest.waitFor(() -> scanOf(app) != null);

        byte[] served;
        // The served bytes are fetched again on a separate OkHttp client, so the expected content
        // comes straight from the server and not from the app's download code.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(standIn.server.url() + "/video/m/v0200f0000demo1.mp4").build()).execute()) {
            served = response.body().bytes();
        }
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        assertEquals(app.getString(com.evsaria.android.uikit.R.string.download_success), dialogText());
        // The scan intent carries the saved file as its data URI, and its path must match the file
        // checked above.
        assertEquals(saved.getAbsolutePath(), scanOf(app).getData().getPath());
    }

    /**
     * Cancel on the progress dialog stops a save still under way: nothing lands.
     */
    @Test
    public void cancelStopsTheSave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // asked opens once the server has received the request, and answer holds the reply back
        // until the test has pressed cancel.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        standIn.server.route("video/m/slow.mp4", request -> {
            asked.countDown();
            // If answer is never counted down, the handler still replies after 10 seconds, so the
            // server thread cannot hang forever.
            answer.await(10, TimeUnit.SECONDS);
            return new StandInServer.Raw(new byte[]{1, 2, 3}, "video/mp4");
        });
        String url = VideoEndpoints.CDN + "video/m/slow.mp4";
        VideoModel download = VideoModel.fromJson(new JSONObject().put("uri", "slow")
                .put("url_list", new JSONArray().put(new JSONObject().put("url", url))));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommentVideoActivity activity = CommentVideoActivityTest.open(download).get();

        activity.findViewById(R.id.video_toolbar_save).performClick();
        // Waiting for the request to arrive makes sure that cancel is pressed while the download
        // is in flight, not before it starts.
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        ShadowDialog.getLatestDialog().findViewById(com.evsaria.android.uikit.R.id.iv_cancel).performClick();
        assertEquals(app.getString(com.evsaria.android.uikit.R.string.download_cancel), dialogText());
        // The reply is released only after the cancel, so any write the app still tried to make
        // would happen after it.
        answer.countDown();
        // The sleep and the drain of the main looper give a late write or callback time to run
        // before the file is checked for absence.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/slow.mp4.mp4").exists());
    }

    /**
     * Fails the test unless the newest dialog is a SaveProgressDialog, then returns the text of
     * its tv_content view.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SaveProgressDialog);
        return ((TextView) dialog.findViewById(com.evsaria.android.uikit.R.id.tv_content)).getText().toString();
    }

    /**
     * Returns the first recorded ACTION_MEDIA_SCANNER_SCAN_FILE broadcast, or null while there is
     * none, so it works as a polling condition.
     */
    private static Intent scanOf(Application app) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
