/*
 * Builds and shows the long-press menu for one comment, with at most two actions. A copy action is
 * added only when the comment's displayed text is non-blank. A delete or report action is always
 * added, and which one depends on whether the comment's author id equals the id of the passed user
 * info. Each action is a private click listener that holds what it needs, does its work and then
 * dismisses the dialog. The dialog is already on screen when it is returned.
 */
package com.evsaria.android.detail.action

import android.app.Activity
import android.view.View
import com.evsaria.android.detail.R
import com.evsaria.android.detail.listener.OnCommentListener
import com.evsaria.android.detail.listener.OnIdListener
import com.evsaria.android.detail.viewholder.CommentViewHolder2
import com.evsaria.android.mi.usercenter.model.UserInfo
import com.evsaria.android.uikit.base.ToastUtils
import com.evsaria.android.uikit.widget.LongPressDialog
import com.evsaria.android.utils.ClipboardUtils
import com.evsaria.common.utility.StringUtils

class CommentMenuHelper {
    companion object {
        fun createMenuDialog(context: Activity,
                             commentViewHolder: CommentViewHolder2,
                             info: UserInfo?,
                             idListener: OnIdListener?,
                             commentListener: OnCommentListener?): LongPressDialog {
            val handleDialog = LongPressDialog(context)
            handleDialog.setLightTheme(false)
            val labelCopy = context.resources.getString(R.string.handle_dialog_copy)
            val labelDeleteOrReport: String?
            val userId = commentViewHolder.comment.userInfo?.id
            // A null info always means report; a comment without userInfo gives a null userId,
            // which only matches an info whose id is also null.
            val selfComment = info != null && userId == info.id
            labelDeleteOrReport = if (selfComment) {
                context.resources.getString(R.string.handle_dialog_delete)
            } else {
                context.resources.getString(R.string.handle_dialog_report)
            }
            // Blank text becomes null so the copy entry is left out, e.g. "   " trims to "" and
            // the menu shows only delete or report.
            var copyText: String? = commentViewHolder.contentView.text.toString().trim()
            if (StringUtils.isEmpty(copyText)) {
                copyText = null
            }
            if (copyText != null) {
                handleDialog.addAction(labelCopy, CopyClickListener(copyText, handleDialog, labelCopy, context))
            }
            handleDialog.addAction(labelDeleteOrReport, DeleteOrReportClickListener(commentViewHolder, selfComment, commentListener, idListener, handleDialog))
            // getLocationOnScreen fills [x, y] and only y is used, e.g. a name view at y=400 with
            // height 50 puts the dialog at y=450.
            val location = IntArray(2)
            commentViewHolder.userNameView.getLocationOnScreen(location)
            // Horizontally centered on the comment, just below the user name
            handleDialog.showAt(commentViewHolder.itemLayout.measuredWidth / 2, location[1] + commentViewHolder.userNameView.measuredHeight)
            return handleDialog
        }
    }

    /**
     * The trimmed text was captured when the menu was built, so the clipboard gets that snapshot
     * rather than the view's text at click time.
     */
    private class CopyClickListener(private val text: String?, private val dialog: LongPressDialog, private val label: String, private val activity: Activity) : View.OnClickListener {

        override fun onClick(v: View) {
            ClipboardUtils.copyText(activity, "", text)
            ToastUtils.showText(activity, activity.resources.getString(R.string.detail_copy_tip))
            dialog.dismiss()
        }
    }

    private class DeleteOrReportClickListener(private val holder: CommentViewHolder2, private val isSelf: Boolean, private val commentListener: OnCommentListener?, private val idListener: OnIdListener?, private val dialog: LongPressDialog) : View.OnClickListener {

        /**
         * holder.comment is read at click time; if it is null nothing is forwarded, but the dialog
         * is still dismissed.
         */
        override fun onClick(v: View) {
            val commentData = holder.comment
            if (commentData != null) {
                // Own comments go to commentListener with the whole comment; others send only its
                // identityId to idListener, and a null listener makes the click just close the
                // menu.
                if (isSelf) {
                    commentListener?.onComment(commentData)
                } else {
                    idListener?.onIdSelected(commentData.identityId)
                }
            }
            dialog.dismiss()
        }
    }
}
