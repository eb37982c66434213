/*
 * Runs a share flow on the main thread. share() opens the channel picker through shareManager, and
 * the picked channel's item becomes currentModel. An item with a savable web image is loaded into
 * a WebView inside the provided container, and after its first page load a screenshot is captured,
 * scaled down and saved on the executor. Other items get default text from shareConfig, then a
 * thumbnail and, for some styles, a file, each prepared on the executor. Each finished step sends
 * a message to the main-looper handler, which runs the next step and finally calls
 * ShareController.share, while shareReporter receives progress and numeric failure states.
 */
package com.evsaria.android.m_sharecontroller.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsaria.android.i_sharecontroller.IBaseShareService;
import com.evsaria.android.i_sharecontroller.ShareCallback;
import com.evsaria.android.i_sharecontroller.ShareLauncher;
import com.evsaria.android.i_sharecontroller.ShareStateListener;
import com.evsaria.android.i_sharecontroller.model.ShareData;
import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.i_sharecontroller.config.ShareInfo;
import com.evsaria.android.i_sharecontroller.config.ShareResultCallback;
import com.evsaria.android.i_sharecontroller.config.ShareTextFormatter;
import com.evsaria.android.i_sharecontroller.config.ShareViewProvider;
import com.evsaria.android.m_sharecontroller.ShareController;
import com.evsaria.android.m_sharecontroller.dispatch.ShareDispatcher;
import com.evsaria.android.m_sharecontroller.image.ShareIconUtil;
import com.evsaria.android.m_sharecontroller.image.ShareImageSaver;
import com.evsaria.android.share.core.sharelet.ShareletKey;

import java.io.File;
import java.util.concurrent.Executor;

public class ShareContentService extends ShareServiceBase implements Handler.Callback {

    private static final int PREPARE_SHARE_MESSAGE = 1003;
    private static final int PREPARE_FILE_MESSAGE = 1004;

    /**
     * Pixel-area cap for screenshots. A 1000x1000 capture has area 1000000, so it is scaled by
     * sqrt(500000/1000000) ≈ 0.707 to about 707x707.
     */
    private static final float MAX_IMAGE_AREA = 500000;
    private static final int SHOW_SCREENSHOT_MESSAGE = 1001;

    /**
     * Set each time a channel is picked. handleMessage and buildImageBytes read the item from
     * here, not from the message or the worker that triggered them.
     */
    private ShareItem currentModel;

    private WebViewClient webViewClient = new WebPageClient();
    private WebView webView;
    /**
     * Last visibility value sent to shareReporter.onPanelVisibilityChanged; setBusy sends only
     * when this changes.
     */
    private boolean busy = false;
    /**
     * Bound to the main looper with this class as its callback, so worker threads can hand each
     * next step back to the UI thread.
     */
    private Handler handler;

    private ShareCallbackProxy shareReporter;
    private ShareController sharePresenter;

    /**
     * Nothing in this class sets it back to true, so only the first onPageFinished over this
     * object's lifetime schedules a screenshot.
     */
    private boolean firstPageLoad = true;
    ShareLauncher shareManager;
    ShareViewProvider containerProvider;
    /**
     * Its transformText turns a URL into a result string through a callback. That string is used
     * as an image path in prepareThumbnail and as a local file path in prepareFile.
     */
    ShareTextFormatter downloader;
    Activity activity;
    /**
     * Runs icon building, URL transforms and bitmap saving off the main thread.
     */
    Executor executor;
    ShareStateListener shareHost;
    ShareInfo shareConfig;
    /**
     * Choices shown by share() and searched by findModelByChannel.
     */
    ShareItem[] models;


    /**
     * The handler always uses the main looper, whichever thread builds this object.
     */
    public ShareContentService(final Activity activity, ShareStateListener shareHost) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.shareHost = shareHost;
        shareReporter = new ShareCallbackProxy(shareHost, activity);
        sharePresenter = new ShareController(activity);
    }

    /**
     * Needs shareManager and models set first. Picking a channel starts preparation for that item,
     * and dismissing reports state 1 for whatever currentModel holds, which is null if nothing was
     * picked.
     */
    public void share() {
        final ShareCallback selectListener = new ShareCallback() {

            @Override
            public void onChannelClicked(ShareletKey channel) {
                setCurrentModel(findModelByChannel(channel));
            }

            @Override
            public void onDismiss() {
                shareReporter.onItemStateChanged(currentModel, false, 1);
            }
        };
        shareManager.showShare(activity, selectListener, models);
    }

    /**
     * Compares channels with ==, so the first item with the identical key wins. Returns null when
     * models is null or nothing matches.
     */
    private ShareItem findModelByChannel(ShareletKey channel) {
        if (models != null) {
            for (ShareItem target : models) {
                if (target.getChannel() == channel) {
                    return target;
                }
            }
        }
        return null;
    }

    public void setCurrentModel(ShareItem model) {
        this.currentModel = model;
        shareReporter.onItemSelected(model);
        // The preview path replaces normal preparation when it takes over; otherwise text,
        // thumbnail and file preparation start.
        if (!tryLoadWebPreview(model)) {
            prepareModel(currentModel);
        }
    }

    /**
     * Returns true when it has handled the item, either by reporting state 3 or by starting a page
     * load. The item must allow saving and carry image info with a non-empty path and a positive
     * width and height. For example, a height of 0 returns false.
     */
    public boolean tryLoadWebPreview(ShareItem model) {
        ShareData shareParams = model.getShareParams();
        if (shareParams != null) {
            ShareData.ShareImageInfo imageInfo = shareParams.getImageInfo();
            if (shareParams.isEnableSave() && imageInfo != null) {
                String url = imageInfo.path;
                int w = imageInfo.width;
                int h = imageInfo.height;
                if (!TextUtils.isEmpty(url) && w > 0 && h > 0) {
                    ViewGroup viewGroup = containerProvider != null ? containerProvider.getContainerView() : null;
                    // Without a container the page cannot be shown. State 3 is reported and true
                    // is still returned, so the caller does not fall back to normal preparation.
                    if (viewGroup == null) {
                        shareReporter.onItemStateChanged(model, false, 3);
                        return true;
                    }
                    setBusy(true);
                    // Any earlier preview is detached and destroyed, so the container holds at
                    // most one WebView from this class.
                    if (webView != null) {
                        if (webView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) webView.getParent()).removeView(webView);
                        }
                        webView.destroy();
                    }
                    webView = new WebView(activity);
                    ViewGroup.LayoutParams params = webView.getLayoutParams();
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    // The view is sized to the image info in pixels, so the later capture uses
                    // that width.
                    params.width = w;
                    params.height = h;
                    webView.setVisibility(View.VISIBLE);
                    webView.setLayoutParams(params);
                    webView.setWebViewClient(webViewClient);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setBlockNetworkImage(false);
                    webSettings.setBlockNetworkLoads(false);
                    webView.setVerticalScrollBarEnabled(false);
                    viewGroup.addView(webView);
                    webView.loadUrl(url);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports only real changes, so repeated setBusy(true) calls from several branches produce one
     * callback.
     */
    private void setBusy(boolean value) {
        if (busy != value) {
            shareReporter.onPanelVisibilityChanged(value);
            busy = value;
        }
    }

    /**
     * Called from worker threads and callbacks, so the work is posted to the main handler. Busy is
     * cleared before the failure state is reported.
     */
    private void reportFailure(final ShareItem model, final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setBusy(false);
                shareReporter.onItemStateChanged(model, false, state);
            }
        });
    }

    /**
     * onPageFinished is the only override here that adds behaviour; the others only call the base
     * class.
     */
    private class WebPageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!firstPageLoad) {
                return;
            }
            firstPageLoad = false;
            // The capture runs one second after the first finish. Container visibility is checked
            // when the timer fires, so a container hidden by then skips the capture.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isContainerReady()) {
                        saveWebScreenshot(activity.getApplicationContext(), webView);
                    }
                }
            }, 1000);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Returns true for every message, including unknown what values. PREPARE_SHARE clears busy and
     * passes currentModel to ShareController, reporting state 0 with the success flag.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PREPARE_FILE_MESSAGE:
                prepareFile(currentModel);
                break;
            case PREPARE_SHARE_MESSAGE:
                setBusy(false);
                // 调分享接口
                sharePresenter.share(currentModel, new ShareDispatcher.ResultListener() {
                    @Override
                    public void onResult(ShareItem model, boolean success) {
                        shareReporter.onItemStateChanged(model, success, 0);
                    }
                });
                break;
        }
        return true;
    }


    /**
     * Text defaults are filled before thumbnail preparation starts, because later steps may send
     * the share straight away.
     */
    private void prepareModel(ShareItem model) {
        // fill default text and image
        fillDefaultText(model);
        dispatchThumbnail(model);
    }

    /**
     * Only styles 1 to 4 are filled, and only fields that are empty. Existing values stay, and
     * nothing changes when shareConfig is null.
     */
    private void fillDefaultText(ShareItem model) {
        int style = model.getStyle();
        String title = model.getShareParams().getTitle();
        String content = model.getShareParams().getContent();
        switch (style) {
            case 1:
            case 2:
            case 3:
            case 4: {
                if (shareConfig != null) {
                    if (TextUtils.isEmpty(title)) {
                        model.getShareParams().setTitle(shareConfig.getTitle());
                    }
                    if (TextUtils.isEmpty(content)) {
                        model.getShareParams().setContent(shareConfig.getContent());
                    }
                }
            }
            break;
        }
    }

    /**
     * notifyChange picks the next step. True sends PREPARE_FILE, so the file is fetched before
     * sharing; false sends PREPARE_SHARE and shares directly.
     */
    private void prepareThumbnail(final ShareItem model, boolean notifyChange) {
        final int what = notifyChange ? PREPARE_FILE_MESSAGE : PREPARE_SHARE_MESSAGE;
        final String thumbnailPath = model.getShareParams().getThumbnailPath();
        final byte[] imageData = model.getShareParams().getImageData();
        final String imageUrl = model.getShareParams().getImageUrl();
        // A thumbnail path with bytes already present needs no work, so the next step is sent at
        // once.
        if (!TextUtils.isEmpty(thumbnailPath) && imageData != null) {
            handler.sendEmptyMessage(what);
        } else {
            // With a path but no bytes, the bytes are built from the path on the executor.
            if (!TextUtils.isEmpty(thumbnailPath) && imageData == null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (TextUtils.isEmpty(thumbnailPath) || imageData != null) {
                                return;
                            }
                            byte[] bytes = buildImageBytes(thumbnailPath);
                            if (!TextUtils.isEmpty(thumbnailPath) && bytes != null) {
                                model.getShareParams().setThumbnailPath(thumbnailPath);
                                model.getShareParams().setImageData(bytes);
                                handler.sendEmptyMessage(what);
                            }
                        } catch (Exception e) {
                            reportFailure(model, 5);
                        }
                    }
                });
            } else if (!TextUtils.isEmpty(imageUrl)) {
                setBusy(true);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (TextUtils.isEmpty(imageUrl)) {
                                return;
                            }
                            if (downloader != null) {
                                downloader.transformText(imageUrl, new ShareResultCallback() {
                                    @Override
                                    public void onResult(String url, boolean isSuccess) {
                                        if (TextUtils.isEmpty(url) || imageData != null) {
                                            reportFailure(model, 5);
                                            return;
                                        }
                                        byte[] bytes = buildImageBytes(url);
                                        if (!TextUtils.isEmpty(url) && bytes != null) {
                                            model.getShareParams().setThumbnailPath(url);
                                            model.getShareParams().setImageData(bytes);
                                            handler.sendEmptyMessage(what);
                                        } else {
                                            reportFailure(model, 5);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            reportFailure(model, 5);
                        }
                    }
                });
            } else if ((TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(thumbnailPath) && imageData == null)) {
                if (shareConfig != null) {
                    final int thumbWidth = shareConfig.getImageWidth();
                    if (thumbWidth != 0) {
                        setBusy(true);
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    byte[] data = null;
                                    String thumbPath = ShareIconUtil.getIconPath(thumbWidth, "thumb",
                                            activity.getApplicationContext());
                                    if (!TextUtils.isEmpty(thumbPath)) {
                                        data = buildImageBytes(thumbPath);
                                    }
                                    if (!TextUtils.isEmpty(thumbPath) && data != null) {
                                        model.getShareParams().setImageData(data);
                                        handler.sendEmptyMessage(what);
                                    } else {
                                        reportFailure(model, 5);
                                    }
                                } catch (Exception e) {
                                    reportFailure(model, 5);
                                }
                            }
                        });
                    } else {
                        reportFailure(model, 5);
                    }
                } else {
                    reportFailure(model, 5);
                }
            } else {
                shareReporter.onItemStateChanged(model, false, 5);
                setBusy(false);
            }
        }
    }

    /**
     * A readable extraUrl shares directly. Otherwise targetUrl is turned into a local path, stored
     * as extraUrl, and then shared. If neither is available, state 4 is reported.
     */
    private void prepareFile(final ShareItem model) {
        final String extraUrl = model.getShareParams().getExtraUrl();
        final String targetUrl = model.getShareParams().getTargetUrl();
        // The file must exist on disk, so a stale path falls through to fetching targetUrl again.
        if (!TextUtils.isEmpty(extraUrl) && new File(extraUrl).exists()) {
            handler.sendEmptyMessage(PREPARE_SHARE_MESSAGE);
        } else {
            if (!TextUtils.isEmpty(targetUrl)) { // 文件不存在
                setBusy(true);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (downloader != null) {
                            downloader.transformText(targetUrl, new ShareResultCallback() {
                                @Override
                                public void onResult(String path, boolean isSuccess) {
                                    // A failed result is reported. An empty result sends no message,
                                    // so the share for this item goes no further.
                                    if (!isSuccess) {
                                        reportFailure(model, 4);
                                        return;
                                    }
                                    if (!TextUtils.isEmpty(path)) {
                                        model.getShareParams().setExtraUrl(path);
                                        handler.sendEmptyMessage(PREPARE_SHARE_MESSAGE);
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                shareReporter.onItemStateChanged(model, false, 4);
                setBusy(false);
            }
        }
    }

    /**
     * Styles 2 and 3 prepare a thumbnail and then the file; style 4 skips the file step. Any other
     * style sends no message after the text is filled.
     */
    private void dispatchThumbnail(ShareItem model) {
        int style = model.getStyle();
        switch (style) {
            case 2:
            case 3:
                prepareThumbnail(model, true);
                break;
            case 4:
                prepareThumbnail(model, false);
                break;
        }
    }

    /**
     * The overlay type comes from currentModel. Video is checked first and passes the image height
     * as the extra value; gif passes the image type; anything else passes NONE with 0.
     */
    private byte[] buildImageBytes(String thumbPath) {
        IBaseShareService.AdditionIconType iconType = IBaseShareService.AdditionIconType.NONE;
        int result = 0;
        if (shareConfig != null) {
            if (currentModel.getShareParams().isVideo()) {
                iconType = IBaseShareService.AdditionIconType.VIDEO;
                result = shareConfig.getImageHeight();
            } else if (currentModel.getShareParams().isGif()) {
                iconType = IBaseShareService.AdditionIconType.GIF;
                result = shareConfig.getImageType();
            }
        }
        return ShareIconUtil.getIconBytes(thumbPath, iconType, result, activity.getApplicationContext());
    }

    /**
     * A null capture, from a page with zero width or content height, returns without any report.
     * Otherwise the panel is shown, and the saved path is posted as SHOW_SCREENSHOT_MESSAGE in
     * obj.
     */
    private void saveWebScreenshot(final Context context, WebView webView) {
        final Bitmap bitmap = captureBitmap(webView, MAX_IMAGE_AREA);
        if (bitmap == null) {
            return;
        }
        shareReporter.onPanelVisibilityChanged(true);
        // 保存到本地
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String path = ShareImageSaver.saveBitmap(context, bitmap);
                // notify ui
                Message message = Message.obtain();
                message.what = SHOW_SCREENSHOT_MESSAGE;
                message.obj = path;
                handler.sendMessage(message);
            }
        });
    }

    // -------------------------------------------------------------------------------------------------------------
    //                              WEB 截屏
    // -------------------------------------------------------------------------------------------------------------

    private boolean isContainerReady() {
        // False whenever no containerProvider is set.
        return containerProvider != null ? containerProvider.isVisible() : false;
    }

    /**
     * Content height in pixels is getContentHeight times the scale. The page is drawn in
     * viewport-height slices from the bottom up, scrolling to each slice's top and clipping the
     * canvas to it, so the view ends scrolled to 0.
     */
    public synchronized Bitmap captureBitmap(WebView mWebView, float maxImageArea) {
        Bitmap bitmap = null;
        int contentHeight = (int) (mWebView.getContentHeight() * mWebView.getScale());
        int width = mWebView.getWidth();
        if (contentHeight > 0 && width > 0) {
            int viewHeight = mWebView.getHeight();
            bitmap = Bitmap.createBitmap(width,
                    contentHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            int top = contentHeight;
            while (top > 0) {
                // Example: contentHeight 2500 and viewHeight 1000 give tops of 1500, 500 and then
                // 0, since 500 is less than 1000. That makes three slices, with the last
                // overlapping the second.
                if (top < viewHeight) {
                    top = 0;
                } else {
                    top -= viewHeight;
                }
                canvas.save();
                canvas.clipRect(0, top, width,
                        top + viewHeight);
                mWebView.scrollTo(0, top);
                mWebView.draw(canvas);
                canvas.restore();
            }
            // A non-positive cap falls back to MAX_IMAGE_AREA.
            maxImageArea = maxImageArea > 0 ? maxImageArea : MAX_IMAGE_AREA;
            int imageArea = width * contentHeight;
            if (imageArea > maxImageArea) {
                // Both sides are scaled by the same factor so the area lands on the cap. For
                // 1000x2500 this is sqrt(500000/2500000) ≈ 0.447, giving about 447x1118.
                float compressRition = (float) Math.sqrt(maxImageArea / (width * contentHeight));
                Matrix matrix = new Matrix();
                matrix.postScale(compressRition, compressRition);
                Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                // The full-size bitmap is recycled only when a scaled copy replaces it.
                bitmap.recycle();
                bitmap = finalBitmap;
            }
        }

        return bitmap;
    }

}
