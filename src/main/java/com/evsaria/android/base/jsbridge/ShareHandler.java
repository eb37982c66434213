/*
 * Shows the native share panel for a search result and reports what the user did back to the page.
 * handle needs an Activity context and an IBaseShareService. It reads the share fields from the
 * request, builds share targets and an action row, and replies later through the bridge under the
 * saved callbackId. The action row holds copy link, an optional save-video action and a favorite
 * toggle. Platform shares, copy link and save send code 0, and failed shares send code 1. The
 * favorite toggle runs through collectFavorite, which updates FeedItemRepo on TaskExecutor and
 * replies on the main thread. Without an Activity or a share service, the response is marked as
 * failed.
 */
package com.evsaria.android.base.jsbridge;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.socialbase.permission.PermissionRequester;
import com.ss.android.socialbase.permission.PermissionUtils;
import com.ss.android.socialbase.permission.listener.PermissionCallback;
import com.evsaria.android.base.R;
import com.evsaria.android.base.model.ShareModel;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.i_sharecontroller.IBaseShareService;
import com.evsaria.android.i_sharecontroller.ShareHelper;
import com.evsaria.android.i_sharecontroller.ShareStateListener;
import com.evsaria.android.i_sharecontroller.model.OptionAction.ActionCallback;
import com.evsaria.android.i_sharecontroller.model.OptionAction.ActionHandler;
import com.evsaria.android.i_sharecontroller.model.OptionAction.OptionActionType;
import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.mi.feed.repo.FeedItemRepo;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.shell.ServiceProvider;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.android.web.bridge.JsPlugin;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.ies.web.jsbridge.JsBridge;
import com.evsaria.ies.web.jsbridge.JsRequest;
import com.evsaria.router.Router;
import com.evsaria.superb.video.save.VideoSaver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHandler implements JsPlugin {
    private WeakReference<Context> contextRef;
    private JsBridge jsBridge;
    /**
     * Posts collectFavorite's result back to the main thread so that toasts and bridge replies
     * happen there.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fetched on the first handled request and reused afterwards.
     */
    private UserCenterService userCenter;

    @Override
    public void attach(WeakReference<Context> context, JsBridge jsBridge) {
        this.contextRef = context;
        this.jsBridge = jsBridge;
    }

    @Override
    public void handle(JsRequest request, JSONObject response) throws Exception {
        Context context = contextRef.get();
        final IBaseShareService shareService = ServiceLocator.create(IBaseShareService.class);
        // The instanceof check already rules out null. The Activity is needed both for the option
        // builder and for PermissionRequester.
        if (context != null && context instanceof Activity && shareService != null) {

            if (userCenter == null) {
                userCenter = ServiceProvider.getInstance().getService(UserCenterService.class);
            }

            final boolean isLogin = userCenter.isLogin();
            final String callbackId = request.callbackId;
            request.pending = false;
            // Share targets are built before the panel and passed to attachItems, while
            // buildOptionActions decides which extra actions appear.
            ShareItem[] shareItems = buildShareDescriptors(request.data);
            final String videoDownload = request.data.optString("video_download_url");
            final boolean isFavorite = request.data.optBoolean("is_favorite");
            // The same object as response. Action results are written into it and sent later with
            // sendCodeWithData, so it keeps fields from earlier actions on the same panel.
            final JSONObject result = response;
            final String shareUrl = request.data.optString("url");
            final String keyword = request.data.optString("search_content");
            final String itemIdStr = request.data.optString("item_id");
            // A missing item_id gives 0, and a non-numeric one throws NumberFormatException out of
            // handle before the panel is built.
            final long itemId = TextUtils.isEmpty(itemIdStr) ? 0L : Long.valueOf(itemIdStr);

            shareService.createOptionBuilder((Activity) context)
                    .setOptionActions(buildOptionActions(videoDownload, isFavorite))
                    .addOptionHandler(new ActionHandler() {
                        @Override
                        public void onActionSelected(final ActionCallback action, OptionActionType type) {
                            // When the item is already a favorite, the panel shows
                            // ACTION_COLLECTED, and choosing it removes the favorite:
                            // collectFavorite gets false and the event is favorite_cancel. This
                            // path makes no login check.
                            if (type == OptionActionType.ACTION_COLLECTED) {
                                if (!NetworkUtils.isNetworkAvailable(context)) {
                                    ToastUtils.showResourceDefault(context, R.string.error_poor_network_condition);
                                } else {
                                    // action.onConfirm runs before the repo call completes, so it
                                    // does not wait for the result.
                                    action.onConfirm();
                                    collectFavorite(itemId, false, callbackId, result);
                                    SearchResultLogger.reportFavorite(false, keyword, itemId);
                                }
                            } else if (type == OptionActionType.ACTION_UNCOLLECT) {
                                // Adding a favorite needs a login. A logged-out user is sent to
                                // the login screen and no reply goes to the page. isLogin was read
                                // when handle ran, not when the action is chosen.
                                if (!isLogin) {
                                    Router.open(context, "//user/login")
                                            .withParam("enter_from", "search_result")
                                            .withParam("source", "favorite")
                                            .navigate();
                                } else if (!NetworkUtils.isNetworkAvailable(context)) {
                                    ToastUtils.showResourceDefault(context, R.string.error_poor_network_condition);
                                } else {
                                    action.onCancel();
                                    collectFavorite(itemId, true, callbackId, result);
                                    SearchResultLogger.reportFavorite(true, keyword, itemId);
                                }
                            } else if (type == OptionActionType.ACTION_SAVE) {
                                // The single download URL is wrapped as the only entry in a
                                // VideoModel's URL list for VideoSaver.
                                final VideoModel videoModel = new VideoModel();
                                List<VideoModel.VideoUrl> urlList = new ArrayList<>();
                                VideoModel.VideoUrl url = new VideoModel.VideoUrl();
                                url.setUrl(videoDownload);
                                urlList.add(url);
                                videoModel.setUrlList(urlList);
                                if (PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    VideoSaver.saveVideo(context, videoModel);
                                    SearchResultLogger.reportDownload(keyword, itemId);
                                } else {
                                    // If permission is denied, nothing is saved or logged. The
                                    // download reply below is still sent either way, because it
                                    // does not wait for the permission result.
                                    PermissionRequester.with((Activity) context).request(new PermissionCallback() {
                                        @Override
                                        public void onGranted(String... permissions) {
                                            VideoSaver.saveVideo(context, videoModel);
                                            SearchResultLogger.reportDownload(keyword, itemId);
                                        }

                                        @Override
                                        public void onDenied(String... permissions) {

                                        }
                                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }
                                putField(result, "action", "download");
                                JsResponseHelper.sendCodeWithData(jsBridge, callbackId, 0, result);
                            } else if (type == OptionActionType.ACTION_COPY_URL) {
                                // A null clipboard service skips the copy and the toast, but the
                                // copy_link reply is still sent.
                                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                if (cm != null) {
                                    cm.setPrimaryClip(ClipData.newPlainText(null, shareUrl));
                                    ToastUtils.showResourceDefault(context, R.string.feed_share_copy_success);
                                }
                                putField(result, "action", "copy_link");
                                putField(result, "platform", "copy_link");
                                putField(result, "share_link_type", "link");
                                JsResponseHelper.sendCodeWithData(jsBridge, callbackId, 0, result);
                            }
                        }
                    }).attachItems(new ShareStateListener() {
                @Override
                public void onItemStateChanged(ShareItem item, boolean success, int reason) {
                    if (success) {
                        String platform = item.getChannelName();
                        try {
                            // On success the item's channel name is added as platform. On failure,
                            // code 1 is sent with no data, whatever reason holds.
                            response.put("platform", platform);
                            response.put("share_link_type", "link");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // response and result are one object, so a platform share that follows,
                        // for example, copy link also carries the action field written earlier.
                        JsResponseHelper.sendCodeWithData(jsBridge, callbackId, 0, response);
                    } else {
                        JsResponseHelper.sendCode(jsBridge, callbackId, 1);
                    }

                }

                @Override
                public void onItemSelected(ShareItem item) {

                }

                @Override
                public void onPanelVisibilityChanged(boolean isVisible) {

                }
            }, shareItems);

        } else {
            JsResponseHelper.markFailure(response);
        }


    }

    /**
     * Swallows JSONException so callers can add fields without try blocks. On failure the field is
     * simply absent.
     */
    private void putField(JSONObject response, String key, Object value) {
        try {
            response.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies title, image, url and desc into a ShareModel. A non-empty large_image_url replaces
     * the image and builds items through buildShareItemsWithFlag with is_gif. Otherwise the items
     * come from getShareItemsWithoutIcon.
     */
    private ShareItem[] buildShareDescriptors(JSONObject params) {
        ShareModel shareModel = new ShareModel();
        shareModel.setTitle(params.optString("title"));
        shareModel.setImageUrl(params.optString("image"));
        shareModel.setShareUrl(params.optString("url"));
        shareModel.setContent(params.optString("desc"));

        ShareItem[] shareItems;
        boolean isGif = params.optBoolean("is_gif");
        String gifUrl = params.optString("large_image_url");
        if (!TextUtils.isEmpty(gifUrl)) {
            shareModel.setImageUrl(gifUrl);
            shareItems = ShareHelper.buildShareItemsWithFlag(contextRef.get(), shareModel, isGif);
        } else {
            shareItems = ShareHelper.getShareItemsWithoutIcon(contextRef.get(), shareModel);
        }
        return shareItems;
    }

    // Runs the favorite change off the main thread and reports the outcome on the main thread
    private void collectFavorite(final long itemId, final boolean favorite, final String callbackId, final JSONObject result) {
        final FeedItemRepo feedItemRepo = ServiceProvider.getInstance().getService(FeedItemRepo.class);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // setCellDeleted receives the favorite flag directly, and its boolean return
                // decides which toast and code are sent.
                final boolean success = feedItemRepo.setCellDeleted(itemId, favorite);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every branch sets action_type to favorite. favorite=true maps to the
                        // collect toasts and favorite=false to the cancel toasts, with code 0 on
                        // success and 1 on failure.
                        if (favorite) {
                            if (success) {
                                ToastUtils.showResourceDefault(contextRef.get(), R.string.feed_share_collect_success);
                                putField(result, "action_type", "favorite");
                                JsResponseHelper.sendCodeWithData(jsBridge, callbackId, 0, result);
                            } else {
                                ToastUtils.showResourceDefault(contextRef.get(), R.string.feed_share_collect_fail);
                                putField(result, "action_type", "favorite");
                                JsResponseHelper.sendCodeWithData(jsBridge, callbackId, 1, result);
                            }
                        } else {
                            if (success) {
                                ToastUtils.showResourceDefault(contextRef.get(), R.string.feed_share_collect_cancel_success);
                                putField(result, "action_type", "favorite");
                                JsResponseHelper.sendCodeWithData(jsBridge, callbackId, 0, result);
                            } else {
                                ToastUtils.showResourceDefault(contextRef.get(), R.string.feed_share_collect_cancel_fail);
                                putField(result, "action_type", "favorite");
                                JsResponseHelper.sendCodeWithData(jsBridge, callbackId, 1, result);
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Copy link always comes first and the favorite toggle last, with save video between them only
     * when a download URL is present. isFavorite true shows ACTION_COLLECTED, and false shows
     * ACTION_UNCOLLECT.
     */
    private OptionActionType[] buildOptionActions(String url, boolean isFavorite) {

        OptionActionType collectAction;
        if (isFavorite) {
            collectAction = OptionActionType.ACTION_COLLECTED;
        } else {
            collectAction = OptionActionType.ACTION_UNCOLLECT;
        }
        if (!TextUtils.isEmpty(url)) {
            return new OptionActionType[]{OptionActionType.ACTION_COPY_URL, OptionActionType.ACTION_SAVE, collectAction};
        } else {
            return new OptionActionType[]{OptionActionType.ACTION_COPY_URL, collectAction};
        }
    }
}
