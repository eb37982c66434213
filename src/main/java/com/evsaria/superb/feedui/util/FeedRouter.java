/*
 * Opens other screens through Router paths or the DetailService, attaching analytics context taken
 * from the current page. createLogBundle turns the FeedCellPresenter's extras into a log bundle,
 * which openComments, openImageGallery and openVideoPlayer pass along. The other methods only pass
 * plain parameters to a Router path. Controllers are looked up on the ControllerContext at call
 * time, so the same call behaves differently on pages that lack a presenter or a persistence
 * controller.
 */
package com.evsaria.superb.feedui.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.i_detail.DetailBundleBuilder;
import com.evsaria.android.i_detail.DetailService;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.utils.bundle.BundleUtils;
import com.evsaria.router.Router;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPersistence;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedRouter {

    /**
     * Returns the shared Bundle.EMPTY when the page has no FeedCellPresenter, so callers must not
     * write to the result without checking. Otherwise it copies the presenter's extras and renames
     * event_page to enter_from: {event_page: "home", x: 1} becomes {x: 1, enter_from: "home",
     * source: "cell"}. An empty event_page stays under its own key.
     */
    private static Bundle createLogBundle(ControllerContext context) {
        FeedCellPresenter presenter = context.getController(FeedCellPresenter.class);
        Bundle bundle;
        if (presenter == null) {
            bundle = Bundle.EMPTY;
        } else {
            bundle = BundleUtils.instance.toBundle(presenter.getExtras());
            String enterFrom = bundle.getString("event_page");
            if (!TextUtils.isEmpty(enterFrom)) {
                bundle.remove("event_page");
                bundle.putString("enter_from", enterFrom);
            }
            // source is set to "cell" whenever a presenter exists, even when no event_page was
            // found.
            bundle.putString("source", "cell");
        }
        return bundle;
    }

    /**
     * When the page provides a FeedCellPersistence, the built bundle goes to its restoreState.
     * Only when it doesn't is the detail page opened through DetailService, and if neither exists
     * the call does nothing.
     */
    public static void openComments(ControllerContext context,
                                    long itemId,
                                    DetailBundleBuilder builder) {
        builder.setLogInfo(createLogBundle(context));
        Bundle bundle = builder.getBundle();
        FeedCellPersistence persistence = context.getController(FeedCellPersistence.class);
        if (persistence != null) {
            persistence.restoreState(bundle, itemId);
        } else {
            DetailService service = ServiceLocator.getInstance().getService(DetailService.class);
            if (service != null) {
                service.openDetailWithBundle(context, itemId, bundle);
            }
        }
    }

    public static void openProfile(ControllerContext context, UserInfo userInfo) {
        // userInfo must be non-null, and navigation goes to whatever profile schema it carries.
        Router.with(context, userInfo.getProfileSchema()).go();
    }

    public static void openImageGallery(ControllerContext context,
                                        ArrayList<ImageModel> thumbs,
                                        ArrayList<ImageModel> images,
                                        int index,
                                        List<Rect> bounds,
                                        long itemId,
                                        String requestId) {
        Bundle bundle = createLogBundle(context);
        // Bundle.EMPTY is a shared constant that must not be modified, so a fresh Bundle replaces
        // it before the ids are put in.
        if (bundle == null || bundle == Bundle.EMPTY) {
            bundle = new Bundle();
        }
        bundle.putLong("item_id", itemId);
        bundle.putString("request_id", requestId);
        // bounds must be non-null because it is copied into a new ArrayList before being passed
        // on.
        Router.with(context, "//image/gallery")
                .addParam("thumbs", thumbs)
                .addParam("images", images)
                .addParam("position", index)
                .addParam("thumb_rects", new ArrayList<>(bounds))
                .addParam("__bundle_app_log_key_", bundle).go();
    }

    public static void openVideoPlayer(ControllerContext context,
                                       VideoModel video,
                                       VideoModel downloadVideo,
                                       long itemId,
                                       long commentId,
                                       String requestId,
                                       String tag) {
        // Without a video the method returns without navigating, and the log bundle is built only
        // after this check.
        if (video != null) {
            Router.with(context, "//video/play")
                    .addParam("bundle_item_id", itemId)
                    .addParam("bundle_request_id", requestId)
                    .addParam("bundle_comment_id", commentId)
                    .addParam("bundle_from", 100)
                    .addParam("bundle_video", video)
                    .addParam("bundle_video_download", downloadVideo)
                    .addParam("bundle_comment_content_detail", tag)
                    .addParam("__bundle_app_log_key_", createLogBundle(context))
                    .go();
        }
    }

    public static void openHashtagFeed(Context context, long hashtagId, String hashtagName) {
        Router.with(context, "//hashtag/feed")
                .addParam("hashtag_id", hashtagId)
                .addParam("hashtag_name", hashtagName)
                .go();
    }

    public static void openLogin(Context context, Map<String, Object> extras, String category) {
        // A non-String value under event_page would throw ClassCastException here, and a null
        // extras map sends a null enter_from.
        String enterFrom = extras != null ? (String) extras.get("event_page") : null;
        Router.with(context, "//user/login")
                .addParam("enter_from", enterFrom)
                .addParam("source", category)
                .go();
    }

    public static void openSearch(Context context) {
        Router.with(context, "//search/main").addParam("bundle_search_activity_anim_type", 0).go();
    }

}
