/*
 * Drives the home screen's feed from a feed cell's share button through the share dialog and out
 * to WeChat. The test marks WeChat as installed and starts the home screen with startHome, which
 * waits for the feed to show a share button. It then opens the dialog with openPanel, checks which
 * options it offers, and copies the link to the clipboard. It reopens the dialog and picks WeChat,
 * reading the request from StandInWXAPI.sent(). Last it polls until the share count on the button
 * changes.
 */
package com.evsaria.android.m_sharecontroller;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.m_sharecontroller.dialog.ShareDialog;
import com.evsaria.android.module.m_sharecontroller.R;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.standin.StandInRule;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.StandInWXAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.evsaria.android.m_sharecontroller.Screens.await;
import static com.evsaria.android.m_sharecontroller.Screens.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share panel as a feed cell's share button opens it, and a share sent from it through the
 * WeChat stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class ShareFromFeedTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void shareButtonOpensThePanelAndAChannelSendsTheCell() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package under WeChat's package name makes a package-manager lookup of that
        // name succeed in this test.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        Activity home = startHome(app);
        View root = home.getWindow().getDecorView();
        // Screens.first returns the first view under root with this id, or null when there is
        // none, which the null checks below rely on.
        TextView shareButton = (TextView) first(root, com.evsaria.superb.feedui.R.id.feedui_ll_cell_part_footer_share);
        // The button shows the share count as text, so the count before sharing is kept as a
        // string for the final comparison.
        String countBefore = shareButton.getText().toString();

        Dialog panel = openPanel(shareButton);
        View sheet = panel.getWindow().getDecorView();
        for (int id : new int[]{R.id.ll_wechat, R.id.ll_wechat_moments, R.id.ll_qq, R.id.ll_qzone, R.id.ll_copy_url, R.id.ll_collect}) {
            assertNotNull(first(sheet, id));
        }
        // The Weibo option is expected to be left out of this panel, while the six options above
        // must each be present.
        assertNull(first(sheet, R.id.ll_weibo));

        // a chosen option goes back to the cell: the link is copied
        first(sheet, R.id.ll_copy_url).performClick();
        // Choosing copy closes the dialog, so the WeChat step below has to open it again.
        assertTrue(!panel.isShowing());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The link is passed as the assertion message so that a failure prints what was actually
        // copied.
        assertTrue(link, link.startsWith("https://share.app.example/item/"));

        // a channel: the cell's picture (in the image cache since the cell showed it) is copied
        // out for the thumbnail, then WeChat gets the card
        String imageUrl = "https://p.image-cdn.example/img/" + link.replaceAll("\\D", "") + ".png";
        Screens.cacheImage(imageUrl);
        panel = openPanel(shareButton);
        first(panel.getWindow().getDecorView(), R.id.ll_wechat).performClick();
        // The request is sent only after the thumbnail has been prepared, so the test polls for
        // exactly one sent request instead of checking at once.
        await(() -> StandInWXAPI.sent().size() == 1, root);
        SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.sent().get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The shared URL is the copied link plus the WeChat session parameters, here
        // tt_from=weixin and wxshare_count=1.
        assertEquals(link + "?tt_from=weixin&wxshare_count=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
        // the cell hears the share went out and counts it
        await(() -> !shareButton.getText().toString().equals(countBefore), root);
    }

    // Package-visible and static so that other tests can reach the same ready home screen. It
    // waits for the named startup tasks and runs MainActivity through its full lifecycle, then
    // polls until a feed cell's share button exists.
    static Activity startHome(Application app) throws Exception {
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_sm, com.evsaria.android.shell.R.string.init_fresco);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        await(() -> first(root, com.evsaria.superb.feedui.R.id.feedui_ll_cell_part_footer_share) != null, root);
        return activity;
    }

    private static Dialog openPanel(View shareButton) throws Exception {
        // clicks closer than the throttle to the last are dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shareButton.performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        // If the click had been dropped or had opened some other dialog, the latest dialog would
        // not be a showing ShareDialog.
        assertTrue(panel instanceof ShareDialog && panel.isShowing());
        // The sheet is settled before returning, so callers can look up option views in it
        // straight away.
        Screens.settle(panel.getWindow().getDecorView());
        return panel;
    }
}
