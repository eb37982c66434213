/*
 * Lists replies by reusing CommentListAdapter's row creation and listeners, but positions map
 * straight onto the comment list with no header offset. Only content and footer rows are bound.
 * The row at position 0 is special: it keeps its divider and gets no long-click handler. When it
 * is clicked by a logged-in user, it reports its commentId to OnIdsListener. Video taps open the
 * reply's video with the label "comment".
 */
package com.evsaria.android.detail.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import com.evsaria.android.detail.action.ControllerContext
import com.evsaria.android.detail.action.DetailRouter
import com.evsaria.android.detail.action.LoginChecker
import com.evsaria.android.detail.listener.OnIdsListener
import com.evsaria.android.detail.viewholder.CommentViewHolder2
import com.evsaria.android.detail.viewholder.FooterViewHolder
import com.evsaria.android.mi.feed.repo.bean.comment.Comment
import com.evsaria.android.uikit.widget.ThrottledClickListener

class ReplyListAdapter(private val detailContext2: ControllerContext, headerShown: Boolean, footerShown: Boolean) : CommentListAdapter(detailContext2, headerShown, footerShown) {

    /**
     * Replaces the parent's binding entirely: the header type is not handled, and every reply row
     * hides its second comment view.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            BaseDetailAdapter.VIEW_TYPE_CONTENT -> {
                if (holder is CommentViewHolder2) {
                    holder.setComment(getComment(position)).bind()
                    setReplyClickListener(holder, position)
                    holder.secondCommentView.visibility = View.GONE
                    holder.setActionListener(viewHolderListener2)
                    // Position 0 shows its divider and skips the long-click listener; later rows
                    // hide the divider and get one.
                    if (position == 0) {
                        holder.divider.visibility = View.VISIBLE
                    } else {
                        holder.divider.visibility = View.GONE
                        setCommentLongClickListener(holder, position)
                    }
                }
            }
            BaseDetailAdapter.VIEW_TYPE_FOOTER -> {
                if(holder is FooterViewHolder) {
                    bindFooter(holder)
                }
            }
        }
    }

    /**
     * Passes 0 as the feed id and the comment's identityId (0 when absent) as the comment id,
     * whereas the parent listener passes commentId.
     */
    private val viewHolderListener2 = CommentViewHolder2.CommentActionListener { viewHolder, s ->
        val comment = viewHolder.getComment()
        val commentId = comment?.identityId ?: 0L
        val videoInfo = comment.videoInfo
        DetailRouter.openVideo(detailContext2 as Context, 0L, commentId, "comment", s, videoInfo!!, comment.videoDownloadInfo, comment.text)
    }

    private fun setReplyClickListener(viewHolder: CommentViewHolder2, position: Int) {
        viewHolder.itemLayout
            .setOnClickListener(object : ThrottledClickListener(){
                override fun onThrottledClick(v: View) {
                    // Only position 0 reacts; the login check runs before the null check on the
                    // comment, and -1 is passed as the first argument to onIdsSelected.
                    if (position == 0 && LoginChecker.checkLogin(detailContext2 as Context, "comment") && viewHolder.getComment() != null) {
                        val onIdsListener = detailContext2.getController(OnIdsListener::class.java)
                        onIdsListener?.onIdsSelected(-1, viewHolder.getComment().commentId)
                    }
                }
            })
    }

    override fun getItemCount(): Int {
        var itemCount = 0
        itemCount += if (isHeaderShown()) 1 else 0
        itemCount += if (getComments().isEmpty()) 0 else getComments().size
        itemCount += if (isFooterShown()) 1 else 0
        return itemCount
    }

    /**
     * No header offset: position n maps directly to the nth comment, and an out-of-range position
     * gives null.
     */
    override fun getComment(position: Int): Comment? {
        return try {
            getComments()[position]
        } catch (e: IndexOutOfBoundsException) {
            null
        }
    }

    /**
     * Example: with 3 comments, positions 0 to 2 are content and position 3 onward is footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < getComments().size) BaseDetailAdapter.VIEW_TYPE_CONTENT else BaseDetailAdapter.VIEW_TYPE_FOOTER
    }
}
