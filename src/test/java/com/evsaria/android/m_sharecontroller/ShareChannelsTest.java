/*
 * Robolectric tests that send a share model through the share service found by ServiceLocator.
 * Each test builds an option builder on an activity and attaches items with a listener that
 * records every state change as "channel success operation" in heard. It then awaits what an SDK
 * class records as sent, or what the system starts. install adds a package with a version code to
 * the shadow package manager, which decides whether a channel counts as installed and which
 * message form it gets. start waits for the shell's service and image init tasks before opening a
 * bare Activity.
 */
package com.evsaria.android.m_sharecontroller;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.ShareModel;
import com.evsaria.android.i_sharecontroller.IBaseShareService;
import com.evsaria.android.i_sharecontroller.ShareHelper;
import com.evsaria.android.i_sharecontroller.ShareStateListener;
import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.m_sharecontroller.image.ShareDirUtil;
import com.evsaria.android.m_gallery.ImageGalleryActivity;
import com.evsaria.android.m_sharecontroller.dialog.ShareDialog;
import com.evsaria.superb.feedui.FeedHomeTest;
import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.module.m_sharecontroller.R;
import com.evsaria.android.share.core.sharelet.ShareletKey;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.j;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.StandInWXAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.evsaria.android.m_sharecontroller.Screens.await;
import static com.evsaria.android.m_sharecontroller.Screens.first;
import static com.evsaria.android.m_sharecontroller.Screens.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending to each channel through the share service the app starts with: Weibo, the system share
 * sheet, and the picture on show from the gallery's share button (its opener is registered at
 * start) to WeChat Moments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class ShareChannelsTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    // Synchronized because listener callbacks and the await polling share it; entries read like
    // "weibo true 0" or "none false 1".
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Test
    public void weiboGetsACardWithTheAppIconAsThumbnailAndTextAndImageWhenItCan() throws Exception {
        // start runs first so the service manager's init task has finished before
        // ServiceLocator.create.
        Activity activity = start();
        // Storage is marked mounted before sharing because the thumbnail is expected in the share
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IBaseShareService share = ServiceLocator.create(IBaseShareService.class);

        // not installed: nothing goes out, the caller hears the failure
        share.createOptionBuilder(activity).attachItem(listener(), ShareHelper.createShareItem(ShareletKey.WEIBO, link()));
        // With the package absent, success false and operation 0 are heard.
        await(() -> heard.contains("weibo false 0"), activity.getWindow().getDecorView());

        // Version code 10400 gets a message with both card and image; 10000, below, gets a
        // different message type.
        install(activity, "com.sina.weibo", 10400);
        share.createOptionBuilder(activity).attachItem(listener(), ShareHelper.createShareItem(ShareletKey.WEIBO, link()));
        await(() -> j.sent().size() == 1, activity.getWindow().getDecorView());
        f multi = (f) j.sent().get(0);
        // The action url is the model's share url with a tt_from query added.
        assertEquals("https://share.app.example/item/7/?tt_from=weibo", multi.b.c_3.actionUrl);
        assertEquals("Seven", multi.b.c_3.title);
        assertTrue(multi.b.c_3.thumbData.length > 0 && multi.b.b.bitmap != null);
        // with no picture of its own the share's thumbnail is the app icon, written to the share folder
        assertTrue(new File(ShareDirUtil.getShareDirPath(activity), "thumb").exists());
        assertTrue(heard.contains("weibo true 0"));

        // an older Weibo takes the card alone
        install(activity, "com.sina.weibo", 10000);
        share.createOptionBuilder(activity).attachItem(listener(), ShareHelper.createShareItem(ShareletKey.WEIBO, link()));
        // The sent list keeps earlier messages, so the second share sits at index 1.
        await(() -> j.sent().size() == 2, activity.getWindow().getDecorView());
        assertTrue(j.sent().get(1) instanceof e);
    }

    @Test
    public void theSystemShareSheetTakesTheLink() throws Exception {
        Activity activity = start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers one ACTION_SEND text/plain target so the system sheet has an app to offer.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, notes);

        ServiceLocator.create(IBaseShareService.class).createOptionBuilder(activity)
                .attachItem(listener(), ShareHelper.createShareItem(ShareletKey.LINK, link()));
        // The link item's channel name is null, so the listener writes "null true 0".
        await(() -> heard.contains("null true 0"), activity.getWindow().getDecorView());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; its text is the title, a space, then
        // the share url.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Seven https://share.app.example/item/7/", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void galleryShareButtonSendsThePictureToWeChatMoments() throws Exception {
        Activity home = FeedHomeTest.startHome();
        // Version code 1 is enough for this channel to count as installed.
        install(home, "com.tencent.mm", 1);
        RecyclerView list = (RecyclerView) FeedHomeTest.first(home.getWindow().getDecorView(),
                com.evsaria.superb.feedui.R.id.feedui_list);
        ViewGroup images = null;
        // Scrolls one position at a time until the first image grid found has at least three
        // children; there is no bound, so it loops until such a cell appears.
        for (int i = 0; images == null || images.getChildCount() < 3; i++) {
            list.scrollToPosition(i);
            FeedHomeTest.settle(list);
            images = (ViewGroup) FeedHomeTest.first(list, com.evsaria.superb.feedui.R.id.feedui_cell_image_content);
        }
        // clicks closer than the throttle to the clock's start are dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Clicks the second picture, index 1, matching the index read from the images extra below.
        images.getChildAt(1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ImageModel shown = ((List<ImageModel>) intent.getSerializableExtra("images")).get(1);
        // Takes the first download url when a download list exists, otherwise the first plain url.
        String url = (shown.getDownloadList() != null && !shown.getDownloadList().isEmpty()
                ? shown.getDownloadList() : shown.getUrlList()).get(0).getUrl();
        // the gallery showed the picture, so it is in the image cache
        byte[] picture = Screens.cacheImage(url);
        // visible() attaches the window so the share button can be clicked.
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().visible().get();

        gallery.findViewById(com.evsaria.android.m_gallery.R.id.btn_share).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof ShareDialog && panel.isShowing());
        settle(panel.getWindow().getDecorView());
        // The panel must also list the chat entry before the timeline entry is used.
        assertNotNull(first(panel.getWindow().getDecorView(), R.id.ll_wechat));
        first(panel.getWindow().getDecorView(), R.id.ll_wechat_moments).performClick();
        await(() -> StandInWXAPI.sent().size() == 1, gallery.getWindow().getDecorView());
        SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.sent().get(0);
        // The message must go to the timeline scene, not to a chat.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        String path = ((WXImageObject) req.message.mediaObject).imagePath;
        // The file the message points at must hold the bytes cached above, so the share read the
        // picture from the image cache.
        assertArrayEquals(picture, java.nio.file.Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void aChannelNotInstalledSendsNothingAndCancelIsHeard() throws Exception {
        Activity activity = start();
        ServiceLocator.create(IBaseShareService.class).createOptionBuilder(activity)
                .attachItems(listener(), ShareHelper.getShareItems(activity, link()));
        Dialog panel = ShadowDialog.getLatestDialog();
        settle(panel.getWindow().getDecorView());
        // The chat app is not installed in this test.
        first(panel.getWindow().getDecorView(), R.id.ll_wechat).performClick();
        settle(activity.getWindow().getDecorView());
        // Clicking closes the panel, sends nothing and reports nothing.
        assertTrue(!panel.isShowing() && StandInWXAPI.sent().isEmpty() && heard.isEmpty());

        // Shows the same dialog again to test cancel on its own.
        panel.show();
        settle(panel.getWindow().getDecorView());
        first(panel.getWindow().getDecorView(), R.id.share_tv_cancel).performClick();
        // Cancel is the only thing heard: null item written as "none", success false, operation 1.
        assertEquals(Collections.singletonList("none false 1"), heard);
    }

    private static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Waits for the service-manager and Fresco init tasks, which the share service and image
        // cache need.
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_sm, com.evsaria.android.shell.R.string.init_fresco);
        // A plain Activity is enough to host the share.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ShareModel link() {
        ShareModel model = new ShareModel();
        model.setTitle("Seven");
        model.setContent("The seventh post");
        // The share url has no query; channels append their own, as the tt_from check shows.
        model.setShareUrl("https://share.app.example/item/7/");
        return model;
    }

    private static void install(Activity activity, String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        // Installing the same name again replaces the earlier version code, which the
        // older-version step relies on.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    // Only onItemStateChanged records anything; a null item is written as "none".
    private ShareStateListener listener() {
        return new ShareStateListener() {
            @Override
            public void onPanelVisibilityChanged(boolean visible) {
            }

            @Override
            public void onItemSelected(ShareItem shareItem) {
            }

            @Override
            public void onItemStateChanged(ShareItem shareItem, boolean success, int operation) {
                heard.add((shareItem == null ? "none" : shareItem.getChannelName()) + " " + success + " " + operation);
            }
        };
    }
}
