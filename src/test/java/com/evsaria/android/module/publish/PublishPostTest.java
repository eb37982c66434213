/*
 * Two end-to-end tests of posting from the main screen. The first publishes text with a hashtag
 * and two cache files and checks the server's items, uploads and hashtags tables. It then
 * refreshes the feed and taps the second picture to see the viewer receive the uploaded uris in
 * order. The second picks a clip through the video chooser and publishes it. It plays the fresh
 * cell's local clip before any refresh, then, after a refresh, opens the detail page and waits for
 * a 5000 ms playback not bound to the first clip. In that test the lifecycles are driven by hand
 * through ActivityControllers, so the main screen is stopped while the composer and chooser are up
 * and restarted after.
 */
package com.evsaria.android.module.publish;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.module.publish.view.AddHashtagActivity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.widget.EditText;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.detail.DetailInPlaceTest;
import com.evsaria.android.m_chooser.impl.video.VideoChooserActivity;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.widget.refreshlayout.CommonRefreshLayout;
import com.evsaria.superb.feedui.FeedCellJobsTest;
import com.evsaria.standin.DeviceMediaStore;
import com.ss.android.i_videoplay.service.VideoPlayService;
import com.ss.android.m_videoplay.PlayerTestBase;
import com.ss.android.m_videoplay.controller.BaseVideoPlayController;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.module.publish.view.PublishActivity;
import com.evsaria.android.module.publish.viewmodel.PublishViewModel;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static com.evsaria.android.module.publish.PublishScreens.await;
import static com.evsaria.android.module.publish.PublishScreens.media;
import static com.evsaria.android.module.publish.PublishScreens.row;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static com.evsaria.superb.feedui.FeedHomeTest.first;
import static com.evsaria.superb.feedui.FeedHomeTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class PublishPostTest {
    // Public so JUnit can apply the rule around each test.
    @Rule
    public final StandInRule standIn = new StandInRule();

    /** J1: the main screen's publish button, text with a hashtag and two pictures, publish. */
    @Test
    public void publishesAPostWithPicturesFromTheMainScreen() throws Exception {
        // Kept to read the activity the image viewer tap starts at the end.
        Application app = RuntimeEnvironment.getApplication();
        PublishScreens.signInOnServer(standIn.server, ANN);
        MainActivity main = PublishScreens.openMain();

        PublishActivity publish = PublishScreens.openComposer(main);
        Intent intent = publish.getIntent();
        // These extras are set by the main screen's publish button, so they identify where the
        // composer was opened from.
        assertEquals("feed", intent.getStringExtra("enter_from"));
        assertEquals("publish", intent.getStringExtra("source"));
        // an empty composer sends nothing: Publish starts disabled and a tap on it does nothing
        View send = publish.findViewById(R.id.tv_publish);
        assertFalse(send.isEnabled());
        long now = SystemClock.uptimeMillis();
        // Raw touch events go through the enabled check, whereas performClick would call the click
        // listener even on a disabled view.
        send.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Not finishing shows that the tap on the disabled button did nothing.
        assertFalse(publish.isFinishing());
        ((EditText) publish.findViewById(R.id.et_content)).setText("Two cats at noon #cats");
        // Files of 300 and 500 bytes; the sizes later tell which upload is which.
        ViewModelProviders.of(publish).get(PublishViewModel.class).getSelectedList().addAll(Arrays.asList(
                media(0, "a.jpg", 300), media(0, "b.jpg", 500)));
        assertTrue(publish.findViewById(R.id.tv_publish).isEnabled());
        publish.findViewById(R.id.tv_publish).performClick();
        // The composer finishes at once while the upload continues on other threads, so the checks
        // below poll.
        assertTrue(publish.isFinishing());

        await(() -> row(standIn.server.table("items"), "text", "Two cats at noon #cats") != null);
        Map<String, Object> item = row(standIn.server.table("items"), "text", "Two cats at noon #cats");
        assertEquals(ANN, ((Number) item.get("author_id")).longValue());
        // image_uris is one comma-joined string; matching the first uri to the 300-byte upload and
        // the second to the 500-byte one shows the pick order is kept.
        String[] uris = ((String) item.get("image_uris")).split(",");
        assertEquals(2, uris.length);
        assertEquals(300, row(standIn.server.table("uploads"), "uri", uris[0]).get("size"));
        assertEquals(500, row(standIn.server.table("uploads"), "uri", uris[1]).get("size"));
        // The item must point at the hashtag row created for "cats", the word after the # in the
        // text.
        assertEquals(row(standIn.server.table("hashtags"), "name", "cats").get("hashtag_id"), item.get("hashtag_id"));
        // the tap on the empty composer stored nothing
        assertTrue(standIn.server.table("items").stream().noneMatch(i -> "".equals(i.get("text"))));

        // after a pull to refresh, the post's cell shows its two uploads, as the server serves them
        View root = main.getWindow().getDecorView();
        // Refreshing makes the cell be built from what the server serves rather than from the
        // local post.
        FeedCellJobsTest.pull((CommonRefreshLayout) first(root, com.evsaria.superb.feedui.R.id.feedui_swipe_refresh));
        View cell = DetailInPlaceTest.cellWithText(root, "Two cats at noon #cats");
        RecyclerView images = cell.findViewById(com.evsaria.superb.feedui.R.id.feedui_cell_image_content);
        // Lays out the image list so its children exist before they are counted and tapped.
        settle(images);
        assertEquals(2, images.getAdapter().getItemCount());
        // Lets pending main-thread work run before the tap on the second image.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        images.getChildAt(1).performClick();
        // The tap starts the viewer with the full list of images, not only the tapped one.
        List<?> shown = (List<?>) shadowOf(app).getNextStartedActivity().getSerializableExtra("images");
        // The viewer's uris must equal the stored ones in the same order.
        assertEquals(Arrays.asList(uris), shown.stream().map(i -> ((ImageModel) i).getUri()).collect(Collectors.toList()));
    }

    /**
     * J1b: a video from the composer's video button; the fresh cell plays the clip on the device at
     * once, and after a refresh the post's detail page plays the uploaded file.
     */
    @Test
    public void aVideoPostPlaysTheClipAtOnceAndItsUploadFromItsDetailPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 5-second clip in the device media store, for the video chooser to list.
        DeviceMediaStore.addClip(app, "clip.mp4", 5);
        PublishScreens.signInOnServer(standIn.server, ANN);
        // Controllers are kept so the main screen's lifecycle can be moved by hand.
        ActivityController<MainActivity> home = PublishScreens.launchMain();
        MainActivity main = home.get();
        ActivityController<PublishActivity> composer = PublishScreens.launchComposer(main);
        PublishActivity publish = composer.get();
        // The main screen is paused and stopped, as when the composer covers it.
        home.pause().stop();
        publish.findViewById(R.id.iv_video).performClick();
        // The chooser is built from the intent the video button started, and set up through
        // create, start and resume.
        ActivityController<VideoChooserActivity> chooser = Robolectric.buildActivity(VideoChooserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        View done = chooser.get().findViewById(com.evsaria.android.m_chooser.R.id.chooser_tv_finish);
        // Done is enabled once the chooser has a pick.
        await(done::isEnabled);
        // the preview starts 100 ms after the pick; a user taps Done after that
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        done.performClick();
        // Tearing the chooser down returns the flow to the composer with the clip selected.
        chooser.pause().stop().destroy();
        ((EditText) publish.findViewById(R.id.et_content)).setText("Five seconds of rain");
        // The clip from the chooser is the post's only media.
        publish.findViewById(R.id.tv_publish).performClick();
        // the composer closes back to the main screen
        composer.pause().stop().destroy();
        home.restart().resume();
        await(() -> row(standIn.server.table("items"), "text", "Five seconds of rain") != null);

        // before any refresh, the fresh cell's play button plays the local clip it was built with
        View root = main.getWindow().getDecorView();
        // Lets the fresh cell be built before its play button is looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        first(DetailInPlaceTest.cellWithText(root, "Five seconds of rain"), com.evsaria.superb.video.R.id.iv_btn_play).performClick();
        VideoPlayService player = ServiceLocator.getInstance().getService(VideoPlayService.class);
        playsFiveSeconds(player);
        // The controller's tag marks what is bound now, so the detail page's player can later be
        // checked not to hold the local clip.
        Object clip = ((BaseVideoPlayController) player).getTag();

        // after a pull to refresh (which may autoplay the served post), the served cell's comment
        // count opens the post's page, which plays the upload instead of the clip
        FeedCellJobsTest.pull((CommonRefreshLayout) first(root, com.evsaria.superb.feedui.R.id.feedui_swipe_refresh));
        // The served cell's footer, which holds the comment count, opens the post's detail page.
        DetailInPlaceTest.cellWithText(root, "Five seconds of rain")
                .findViewById(com.evsaria.superb.feedui.R.id.feedui_rl_cell_part_footer).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("detail_fragment") != null);
        // The upload is the same 5-second clip, so the duration alone cannot tell it apart; the
        // hasBind check does.
        await(() -> player.isPlaying() && player.getDuration() == 5000);
        assertFalse(player.hasBind(clip));
    }

    // Idles 200 ms, reports the player's container surface as ready, then waits until playback
    // runs with the 5000 ms length of the 5-second clip.
    private static void playsFiveSeconds(VideoPlayService player) throws Exception {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        PlayerTestBase.surfaceReady(player.getContainerView());
        // an engine error leaves the duration at 0
        await(() -> player.isPlaying() && player.getDuration() == 5000);
    }
}
