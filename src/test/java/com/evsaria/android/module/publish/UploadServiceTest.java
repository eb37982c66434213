/*
 * Drives the upload service the way posts and comments use it, through a fake server on which Ann
 * is signed in. The test first checks which upload groups the service locator hands out. It then
 * reads an auth token and the API host's cookie, which every upload passes in its params. Each
 * upload goes through the helper `upload`, which attaches a fresh `Heard` listener and polls until
 * that listener records a success or a failure code. The last case instead calls `service.init()`
 * while an upload is still running, then waits for that upload's failure.
 */
package com.evsaria.android.module.publish;

import com.evsaria.android.shell.R;
import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.utils.url.ApiUrls;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;
import com.ss.android.girls.upload.FileUploadParams;
import com.ss.android.girls.upload.UploadListener;
import com.ss.android.girls.upload.UploadService;
import com.ss.android.girls.upload.UploadTaskParams;
import com.ss.android.socialbase.basenetwork.HttpClient;

import android.webkit.CookieManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import com.evsaria.android.module.usercenter.SavedUserApp;

import static com.evsaria.android.module.publish.PublishScreens.await;
import static com.evsaria.android.module.publish.PublishScreens.row;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static com.evsaria.android.shell.ShellApplicationTest.awaitTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * J10: the upload service as posts and comments ask for it (by group): pictures become uris,
 * a video its vid and cover; failures come back as codes (1 missing file, 2 refused, 3 cancelled).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class)
public class UploadServiceTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void uploadsPicturesAndAVideoAndReportsFailures() throws Exception {
        // Network start-up must finish before the HTTP client, the cookie store or the service
        // locator's upload keys are used.
        awaitTasks(RuntimeEnvironment.getApplication(), R.string.init_network);
        PublishScreens.signInOnServer(standIn.server, ANN);
        // the groups the app gave an upload key at start, and no other
        assertNotNull(ServiceLocator.create(UploadService.class, "comment"));
        assertNull(ServiceLocator.create(UploadService.class, "avatar"));
        // One "publish" group service is reused for every upload below, including the one `init()`
        // interrupts.
        UploadService service = ServiceLocator.create(UploadService.class, "publish");
        // The token comes from the server's `get_auth` JSON at `data.AuthSha1`. The cookie comes
        // from the cookie store for the API host. Every upload puts the cookie in `setUploadUrl`
        // and the token in `setTempDir`; the refused case below changes only the token.
        String token = new JSONObject(HttpClient.with(ApiUrls.API_HOST + "bds/openapi/get_auth/").doGet())
                .getJSONObject("data").getString("AuthSha1");
        String cookie = CookieManager.getInstance().getCookie(ApiUrls.API_HOST);

        // The two pictures are 100 and 300 bytes. When the first is done, the weighted progress is
        // 100 / (100 + 300) = 25.
        Heard pictures = upload(service, new FileUploadParams.FileUploadParamsBuilder()
                .setFiles(new String[]{PublishScreens.media(0, "p1.jpg", 100).getFilePath(),
                        PublishScreens.media(0, "p2.jpg", 300).getFilePath()})
                .setUploadUrl(cookie).setTempDir(token).build());
        // The success response lists the picture uris comma-separated, in the order the files were
        // given. So `uris[1]` is the 300-byte file, and `uris[0]` was stored under the app's aid
        // as `user_key`.
        String[] uris = new JSONObject(pictures.success).getString("uris").split(",");
        assertEquals(300, row(standIn.server.table("uploads"), "uri", uris[1]).get("size"));
        assertEquals(String.valueOf(AppInfo.getInstance().getAid()), row(standIn.server.table("uploads"), "uri", uris[0]).get("user_key"));
        // progress weighted by size: the first file done is a quarter
        assertEquals(List.of(0, 25, 25, 100), pictures.progress);

        // A video travels as a single path in `setLabel` on the task params builder, not as a file
        // array.
        Heard video = upload(service, new UploadTaskParams.UploadTaskParamsBuilder()
                .setLabel(PublishScreens.media(1, "clip.mp4", 2000).getFilePath())
                .setUploadUrl(cookie).setTempDir(token).build());
        // The response is a JSON object with the `vid` that keys the server's upload row and an
        // `image_cover_uri` for the cover.
        JSONObject vid = new JSONObject(video.success);
        assertEquals(2000, row(standIn.server.table("uploads"), "vid", vid.getString("vid")).get("size"));
        assertNotNull(vid.getString("image_cover_uri"));

        // A path with no file behind it fails with code 1 and never reaches the server.
        assertEquals(1, (int) upload(service, new UploadTaskParams.UploadTaskParamsBuilder()
                .setLabel("/no/such/clip.mp4").setUploadUrl(cookie).setTempDir(token).build()).failure);
        // A real file with a token the server does not know fails with code 2.
        assertEquals(2, (int) upload(service, new FileUploadParams.FileUploadParamsBuilder()
                .setFiles(new String[]{PublishScreens.media(0, "p3.jpg", 10).getFilePath()})
                .setUploadUrl(cookie).setTempDir("not-a-token").build()).failure);
        // This upload is started without the helper, so the test can call `init()` before it
        // finishes; the test expects that to end it with code 3.
        Heard cancelled = new Heard();
        service.upload(new FileUploadParams.FileUploadParamsBuilder()
                .setFiles(new String[]{PublishScreens.media(0, "p4.jpg", 10).getFilePath()})
                .setUploadUrl(cookie).setTempDir(token).build(), cancelled);
        service.init();
        await(() -> cancelled.failure != null);
        assertEquals(3, (int) cancelled.failure);
    }

    /**
     * Returns the listener once either field is set; what a listener that never hears back leads
     * to depends on `PublishScreens.await`.
     */
    private static Heard upload(UploadService service, com.ss.android.girls.upload.UploadParams params) throws Exception {
        Heard heard = new Heard();
        service.upload(params, heard);
        await(() -> heard.success != null || heard.failure != null);
        return heard;
    }

    /**
     * Records what the service reports: every progress value in order, the last success response,
     * and the failure code. Retries and status changes are ignored.
     */
    static class Heard implements UploadListener {
        final List<Integer> progress = new ArrayList<>();
        String success;
        Integer failure;

        @Override public void onProgress(int value) { progress.add(value); }
        @Override public void onFailure(int code, String message) { failure = code; }
        @Override public void onRetry(int time) { }
        @Override public void onStatusChange(int status) { }
        @Override public void onSuccess(String response) { success = response; }
    }
}
