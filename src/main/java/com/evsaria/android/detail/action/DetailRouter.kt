/*
 * Gathers navigation out of the detail screen in one companion object. Gallery, login, profile,
 * video and hashtag targets are opened through Router string routes with named parameters. The
 * detail page is started with an explicit Intent to DetailActivity, and comment views are shown by
 * adding a CommentDialogFragment to the activity's support fragment manager. Log info travels as a
 * nested Bundle under "__bundle_app_log_key_", built here by buildAppLogBundle (source "cell") or
 * inline for video (source "comment"). The three comment-dialog entry points differ only in which
 * argument keys they fill before calling showCommentDialog.
 */
package com.evsaria.android.detail.action

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.evsaria.android.base.model.ImageModel
import com.evsaria.android.base.model.VideoModel
import com.evsaria.android.detail.ui.CommentDialogFragment
import com.evsaria.android.detail.ui.DetailActivity
import com.evsaria.android.i_detail.DetailBundleBuilder
import com.evsaria.android.mi.feed.repo.bean.comment.Comment
import com.evsaria.android.mi.usercenter.model.UserInfo
import com.evsaria.router.Router
import java.io.Serializable

class DetailRouter {
    companion object {
        @JvmStatic
        fun openImageGallery(context: Context, thumbUrls: ArrayList<ImageModel>, imageModels: ArrayList<ImageModel>, position: Int, recyclerGroupView: ViewGroup, logInfoBundle: Bundle?) {
            val gBuilder = Router.buildRoute(context, "//image/gallery")
                    .withParam("thumbs", thumbUrls as Serializable)
                    .withParam("images", imageModels as Serializable)
                    .withParam("position", position)
            // Rects are taken from the children currently attached to recyclerGroupView, in
            // child-index order, not from every item in the adapter.
            val rects = collectChildRects(recyclerGroupView)
            // The List is copied into an ArrayList because the parameter is cast to Serializable,
            // which the concrete ArrayList is.
            val rectsBuilder = gBuilder.withParam("thumb_rects", ArrayList<Rect>(rects) as Serializable)
            // The log bundle is attached only when one was given; otherwise the route opens
            // without that key.
            logInfoBundle?.let { rectsBuilder.withParam("__bundle_app_log_key_", it) }
            rectsBuilder.open()
        }

        /**
         * Combines the measured size with the position in the window, e.g. loc (20, 300) and
         * 200x150 gives Rect(20, 300, 220, 450); an unmeasured view yields a zero-size rect at its
         * location.
         */
        private fun getViewRect(view: View?): Rect? {
            if (view == null) {
                return null
            }

            val left: Int
            val top: Int
            val right: Int
            val bottom: Int

            val width = view.measuredWidth
            val height = view.measuredHeight

            val loc = IntArray(2)
            view.getLocationInWindow(loc)

            left = loc[0]
            top = loc[1]

            right = left + width
            bottom = top + height

            return Rect(left, top, right, bottom)
        }

        /**
         * Capacity is childCount, and children for which getViewRect returns null are skipped, so
         * the list can be shorter than childCount.
         */
        private fun collectChildRects(groupView: ViewGroup): List<Rect> {
            val childRects = ArrayList<Rect>(groupView.childCount)
            for (i in 0 until groupView.childCount) {
                val rect = getViewRect(groupView.getChildAt(i))
                if (rect != null) {
                    childRects.add(rect)
                }
            }
            return childRects
        }

        @JvmStatic
        fun openLogin(context: Context, source: String) {
            val builder = Router.buildRoute(context, "//user/login")
                    .withParam("enter_from", "cell_detail")
                    .withParam("source", source)
            try {
                // Only the "comment" source opens with request code 101 so the caller can receive
                // a result; every other source opens without one. Any exception from either open
                // is caught and ignored, leaving the user on the current screen.
                if (TextUtils.equals(source, "comment")) {
                    builder.open(101)
                } else {
                    builder.open()
                }
            } catch (e: Exception) {

            }
        }

        @JvmStatic
        fun openProfile(context: Context, userInfo: UserInfo) {
            // The route is whatever profileSchema string the user info carries.
            Router.buildRoute(context, userInfo.profileSchema).open()
        }

        @JvmStatic
        fun openVideo(context: Context, videoId: Long, videoStyleType: Long?, enterFrom: String, requestId: String?, videoModel: VideoModel, downloadModel: VideoModel?, contentDetail: String?) {
            // Unlike buildAppLogBundle, this log bundle fixes source to "comment" and has no
            // request_id.
            val logInfoBundle = Bundle().apply {
                putString("enter_from", enterFrom)
                putString("source", "comment")
            }

            // videoStyleType and downloadModel may be null; their casts target the nullable
            // Serializable? type, so a null reaches withParam without a cast failure.
            Router.buildRoute(context, "//video/play")
                    .withParam("bundle_item_id", videoId)
                    .withParam("bundle_request_id", requestId)
                    .withParam("bundle_comment_id", videoStyleType as Serializable?)
                    .withParam("bundle_video", videoModel as Serializable)
                    .withParam("bundle_video_download", downloadModel as Serializable?)
                    .withParam("bundle_comment_content_detail", contentDetail)
                    .withParam("__bundle_app_log_key_", logInfoBundle).open()
        }

        @JvmStatic
        fun openHashtagFeed(context: Context, hashtagId: Long, hashtagName: String) {
            Router.buildRoute(context, "//hashtag/feed")
                    .withParam("hashtag_id", hashtagId)
                    .withParam("hashtag_name", hashtagName)
                    .open()
        }

        @JvmStatic
        fun openDetail(context: Context, itemId: Long, commentId: Long, enterFrom: String, requestId: String?) {
            val builder = DetailBundleBuilder.obtain()
            // Only a positive commentId sets the comment id and the from-comment flag; 0 or a
            // negative value leaves both unset.
            if (commentId > 0) {
                builder.setCommentId(commentId)
                builder.setFromComment(true)
            }
            // A null requestId is stored as an empty string, so request_id is always present in
            // the log bundle.
            val logBundle = buildAppLogBundle(enterFrom, requestId ?: "")
            builder.setLogInfo(logBundle)
            val detailBundle = builder.bundle
            startDetailActivity(context, itemId, detailBundle)
        }

        /**
         * No FLAG_ACTIVITY_NEW_TASK is added, so callers pass an Activity context.
         */
        fun startDetailActivity(context: Context, itemId: Long, paramBuilder: Bundle) {
            val intent = Intent()
            intent.putExtra("item_id", itemId)
            intent.putExtra("detail_input_params", paramBuilder)
            intent.setClass(context, DetailActivity::class.java)
            context.startActivity(intent)
        }

        @JvmStatic
        fun openCommentDetail(activity: FragmentActivity, commentInfo: Comment, replyId: Long, enterFrom: String) {
            val inputArgs = Bundle()
            inputArgs.putSerializable("comment_detail", commentInfo)
            inputArgs.putLong("detail_comment_id", commentInfo.commentId)
            inputArgs.putLong("detail_reply_id", replyId)
            // Comment detail has no request id, so the fixed string "0" is logged.
            val logInfoBundle = buildAppLogBundle(enterFrom, "0")
            inputArgs.putBundle("__bundle_app_log_key_", logInfoBundle)
            // No dismiss listener is passed from this entry point.
            showCommentDialog(activity, inputArgs, null)
        }

        /**
         * Identifies the comments by item id plus reply id, with the from-comment flag chosen by
         * the caller.
         */
        fun openCommentDialog(activity: FragmentActivity, itemId: Long, fromComment: Boolean, replyId: Long, commentDismissListener: CommentDialogFragment.CommentDismissListener?) {
            val inputArgs = Bundle()
            inputArgs.putBoolean("detail_from_comment", fromComment)
            inputArgs.putLong("item_id", itemId)
            inputArgs.putLong("detail_reply_id", replyId)
            showCommentDialog(activity, inputArgs, commentDismissListener)
        }

        /**
         * Passes the comment object itself and always sets the from-comment flag, but sends no
         * reply id.
         */
        fun openCommentDialogForComment(activity: FragmentActivity, commentInfo: Comment, commentDismissListener: CommentDialogFragment.CommentDismissListener?) {
            val inputArgs = Bundle()
            inputArgs.putSerializable("comment_detail", commentInfo)
            inputArgs.putLong("detail_comment_id", commentInfo.commentId)
            inputArgs.putBoolean("detail_from_comment", true)
            showCommentDialog(activity, inputArgs, commentDismissListener)
        }

        /**
         * The dismiss listener is set as a field on the fragment, not stored in its arguments
         * bundle. Nothing checks for an existing "comment_dialog_fragment", so each call adds
         * another one. commitAllowingStateLoss lets the add go through after the activity has
         * saved its state instead of throwing, at the cost of the add being lost if that state is
         * restored.
         */
        private fun showCommentDialog(activity: FragmentActivity, inputArgs: Bundle, commentDismissListener: CommentDialogFragment.CommentDismissListener?) {
            val fragment = CommentDialogFragment()
            fragment.dismissListener = commentDismissListener
            inputArgs.let { fragment.arguments = it }
            val supportFragmentManager = activity.supportFragmentManager
            supportFragmentManager.beginTransaction()
                    .add(fragment, "comment_dialog_fragment")
                    .commitAllowingStateLoss()
        }

        private fun buildAppLogBundle(enterFrom: String, requestId: String): Bundle {
            val logInfoBundle = Bundle()
            logInfoBundle.putString("enter_from", enterFrom)
            logInfoBundle.putString("source", "cell")
            logInfoBundle.putString("request_id", requestId)
            return logInfoBundle
        }
    }
}
