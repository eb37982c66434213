package com.evsaria.android.detail;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evsaria.android.detail.ui.DetailActivity;
import com.evsaria.android.detail.viewholder.CommentViewHolder2;
import com.evsaria.android.i_detail.DetailBundleBuilder;
import com.evsaria.android.m_chooser.impl.video.VideoChooserActivity;
import com.evsaria.standin.DeviceMediaStore;
import com.evsaria.standin.StandInRule;
import com.evsaria.superb.video.view.CommentVideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.evsaria.android.detail.DetailCommentActionsTest.row;
import static com.evsaria.android.detail.DetailInPlaceTest.newest;
import static com.evsaria.android.detail.DetailScreens.await;
import static com.evsaria.android.detail.DetailScreens.awaitStart;
import static com.evsaria.android.detail.DetailScreens.first;
import static com.evsaria.android.detail.DetailScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A comment's media: posted from the page's comment box, then served back by the server and played
 * from the page's list. (Its own class: the sign-in screen keeps the last number and its resend
 * countdown for the process.)
 */
@RunWith(RobolectricTestRunner.class)
public class CommentMediaTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /** A comment posted with a video from the page's comment box: its video plays from the page's list. */
    @Test
    public void aCommentsVideoPlaysFromTheList() throws Exception {
        awaitStart();
        Application app = RuntimeEnvironment.getApplication();
        File clip = DeviceMediaStore.addClip(app, "clip.mp4", 8);
        signIn(standIn.server, "13600136000");
        Map<String, Object> note = newest(standIn.server.table("items"), 1);
        long itemId = ((Number) note.get("item_id")).longValue();

        DetailActivity activity = DetailCommentsTest.open(itemId, DetailBundleBuilder.obtain().getBundle());
        first(activity.getWindow().getDecorView(), R.id.detail_input_comment_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.evsaria.android.module.publish.R.id.iv_comment_video).performClick();
        VideoChooserActivity chooser = Robolectric.buildActivity(VideoChooserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View done = chooser.findViewById(com.evsaria.android.m_chooser.R.id.chooser_tv_finish);
        await(done::isEnabled, chooser);
        done.performClick();
        ((EditText) dialog.findViewById(com.evsaria.android.module.publish.R.id.et_comment)).setText("Watch this");
        dialog.findViewById(com.evsaria.android.module.publish.R.id.tv_comment_publish).performClick();
        await(() -> standIn.server.table("comments").stream().anyMatch(
                c -> "Watch this".equals(c.get("text")) && c.get("video_id") != null), activity);

        // opened again, the page lists the comment as the server serves it
        DetailActivity again = DetailCommentsTest.open(itemId, DetailBundleBuilder.obtain().getBundle());
        CommentViewHolder2 row = row(again, "Watch this");
        assertEquals("00:08", ((TextView) row.itemView.findViewById(R.id.detail_comment_video_time_tv)).getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.itemView.findViewById(R.id.detail_comment_video_layout).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentVideoActivity.class.getName(), play.getComponent().getClassName());
        CommentVideoActivity player = Robolectric.buildActivity(CommentVideoActivity.class, play).setup().visible().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Robolectric draws no hardware layers, so the video view is handed its surface here
        TextureView surface = player.getContainer().findViewById(com.ss.android.m_videoplay.R.id.video);
        SurfaceTexture texture = new SurfaceTexture(0);
        surface.setSurfaceTexture(texture);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 240, 320);
        await(() -> player.isPlaying2() && player.getPlayerService().getPlayerController().getDuration() == 8000, player);

        // saved, it is named after its own upload, as a file host serves each file at a path of its own
        player.findViewById(com.evsaria.superb.video.R.id.video_toolbar_save).performClick();
        Object vid = standIn.server.table("comments").stream()
                .filter(c -> "Watch this".equals(c.get("text"))).findFirst().get().get("video_id");
        Object uploadId = standIn.server.table("uploads").stream()
                .filter(u -> vid.equals(u.get("vid"))).findFirst().get().get("upload_id");
        File saved = new File(clip.getParentFile(), uploadId + ".mp4");
        await(() -> saved.length() == clip.length(), player);
    }
}
