package com.evsaria.android.m_sharecontroller;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.webkit.WebView;

import com.evsaria.android.m_sharecontroller.dialog.ShareDialog;
import com.evsaria.android.module.m_sharecontroller.R;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.android.web.BrowserActivity;
import com.evsaria.android.web.BrowserFragment;
import com.evsaria.standin.StandInRule;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.StandInWXAPI;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;

import static com.evsaria.android.m_sharecontroller.Screens.first;
import static com.evsaria.android.m_sharecontroller.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web page's share call (BDSWebShare.showSharePannel) opens the share panel; the page hears
 * what was chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFromPageTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void pageSharePanelCopiesTheLinkOrSendsToWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_applog);
        String page = "https://m.host.example/h5/page/";
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("url", page)).setup().get();
        WebView web = ((BrowserFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.evsaria.android.web.R.id.browser_fragment)).webView;
        // The page-start event is delivered by hand, as a real page load would deliver it, before
        // any bridge message is sent.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        // The same share parameters are used for both calls; their url is what the clipboard and
        // the WeChat request must carry.
        JSONObject share = new JSONObject().put("title", "Cats").put("desc", "All about cats")
                .put("url", "https://share.app.example/search/cats/").put("item_id", "5");

        call(web, "1", share);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof ShareDialog && panel.isShowing());
        settle(panel.getWindow().getDecorView());
        first(panel.getWindow().getDecorView(), R.id.ll_copy_url).performClick();
        // Callback id "1" ties this answer to the first call; code 0 and the action copy_link are
        // what the page is told after a copy.
        JSONObject copied = answer(web, "1");
        assertEquals(0, copied.getInt("code"));
        assertEquals("copy_link", copied.getString("action"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://share.app.example/search/cats/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A fresh id "2" lets answer skip any leftover reply to call "1".
        call(web, "2", share);
        panel = ShadowDialog.getLatestDialog();
        settle(panel.getWindow().getDecorView());
        first(panel.getWindow().getDecorView(), R.id.ll_wechat_moments).performClick();
        JSONObject sent = answer(web, "2");
        assertEquals(0, sent.getInt("code"));
        assertEquals("wechat_moment", sent.getString("platform"));
        // Index 0 is right because the copy pick sent nothing to WeChat, so this request is the
        // first one recorded.
        SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.sent().get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The Moments pick uses the timeline scene and its own URL parameters:
        // tt_from=weixin_moments and wxshare_count=1.
        assertEquals("https://share.app.example/search/cats/?tt_from=weixin_moments&wxshare_count=1",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    /**
     * Builds a call message with its type, callback id, function name and params, then URL-encodes
     * it as UTF-8 into the message query parameter. assertTrue requires the client to claim the
     * URL, that is, to return true. Idling the main looper then runs whatever handling the
     * dispatch posted.
     */
    private static void call(WebView web, String id, JSONObject params) throws Exception {
        JSONObject msg = new JSONObject().put("__msg_type", "call").put("__callback_id", id)
                .put("func", "BDSWebShare.showSharePannel").put("params", params);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "bds://dispatch_message/?message=" + URLEncoder.encode(msg.toString(), "UTF-8")));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls up to 100 times, about 100 ms apart, which is roughly ten seconds in all. Only the
     * last loaded URL is visible, so each poll settles the WebView and checks it again. It returns
     * the __params object of a callback whose __callback_id matches, and throws AssertionError
     * when no such callback appears.
     */
    private static JSONObject answer(WebView web, String id) throws Exception {
        String prefix = "javascript:JSBridge._handleMessageFromApp(";
        for (int i = 0; i < 100; i++) {
            settle(web);
            String url = shadowOf(web).getLastLoadedUrl();
            if (url.startsWith(prefix)) {
                // Strips the prefix and the final closing parenthesis, so
                // javascript:JSBridge._handleMessageFromApp({...}) yields the JSON text {...}.
                JSONObject msg = new JSONObject(url.substring(prefix.length(), url.length() - 1));
                if ("callback".equals(msg.getString("__msg_type")) && id.equals(msg.getString("__callback_id"))) {
                    return msg.getJSONObject("__params");
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no answer to call " + id);
    }
}
