/*
 * Shows a detail page as a RecyclerView list: an optional header row built from the current feed
 * item, one row per comment, and an optional footer row. View holders come from ViewHolderFactory.
 * Clicks, long clicks and video taps are routed to controllers looked up through the
 * ControllerContext, so the adapter itself mostly maps positions to comments. feedCell decides
 * whether the header binds an image or a video and what happens when the header attaches and
 * detaches. The last header holder is kept so getVideoPlayer can expose it.
 */
package com.evsaria.android.detail.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.evsaria.android.detail.action.ControllerContext
import com.evsaria.android.detail.action.DetailRouter
import com.evsaria.android.detail.action.ViewHolderFactory
import com.evsaria.android.detail.listener.OnCommentActionListener
import com.evsaria.android.detail.viewholder.CommentViewHolder2
import com.evsaria.android.detail.viewholder.DetailContentViewHolder
import com.evsaria.android.detail.viewholder.FooterViewHolder
import com.evsaria.android.i_detail.BaseBinder
import com.evsaria.android.i_detail.binder.ViewHolderBinder
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem
import com.evsaria.android.mi.feed.repo.bean.cell.ImageFeedItem
import com.evsaria.android.mi.feed.repo.bean.cell.VideoFeedItem
import com.evsaria.android.mi.feed.repo.bean.comment.Comment
import com.evsaria.android.uikit.widget.ThrottledClickListener
import com.evsaria.common.utility.collection.CollectionUtils
import com.evsaria.superb.video.view2.VideoPlayListener
import com.evsaria.superb.video.view2.VisibleVideo

open class CommentListAdapter(private val detailContext: ControllerContext, headerShown: Boolean, footerShown: Boolean) : BaseDetailAdapter() {

    /**
     * When this is null the header row binds nothing; only ImageFeedItem and VideoFeedItem are
     * handled.
     */
    private var feedCell: FeedItem? = null
    private var videoContext: VideoPlayListener? = null
    private var headerView: View? = null
    /**
     * Replaced by each newly created header holder; getVideoPlayer reads it.
     */
    private var headerHolder: DetailContentViewHolder? = null
    /**
     * Comment rows in display order; with the header shown, each comment sits one adapter position
     * later than its list index.
     */
    private val comments: ArrayList<Comment> = ArrayList()

    /**
     * Controller looked up on every comment row click, whatever the comment type.
     */
    interface CommentClickCallback : BaseBinder {
        fun onCommentClicked()
    }


    init {
        setHeaderShown(headerShown)
        setFooterShown(footerShown)
    }

    protected fun getComments(): ArrayList<Comment> {
        return comments
    }

    /**
     * Returns the live backing list, not a copy; no notify call is made, so callers issue the
     * matching change notification themselves.
     */
    fun addComments(commentList: ArrayList<Comment>): ArrayList<Comment> {
        comments.addAll(commentList)
        return comments
    }

    /**
     * Inserts at index 0, so with the header shown the new comment appears at adapter position 1.
     */
    fun addComment(comment: Comment): ArrayList<Comment> {
        comments.add(0, comment)
        return comments
    }

    /**
     * Any viewType other than header or footer, including VIEW_TYPE_CONTENT, gets a comment
     * holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                ViewHolderFactory.getInstance().createHeaderViewHolder(
                    detailContext,
                    parent
                ).also {
                    // The root view and holder are remembered so the header can be reached later,
                    // for example by getVideoPlayer.
                    headerView = it.getRootView()
                }.also {
                    headerHolder = it
                }
            }
            VIEW_TYPE_FOOTER -> ViewHolderFactory.getInstance().createFooterViewHolder(
                detailContext,
                parent
            )
            else -> ViewHolderFactory.getInstance().createCommentViewHolder(
                detailContext, parent
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // Header binding does nothing until setFeedCell supplies an item; image and video
            // items take separate binding chains.
            BaseDetailAdapter.VIEW_TYPE_HEADER -> if (holder is DetailContentViewHolder) {
                feedCell?.let {
                    if (it is ImageFeedItem)
                        holder.setFeedCell(it)
                            .bindData()

                    // The video chain runs in a fixed order: bind the item, start the video
                    // service, attach the listener from setVideoContext (possibly null), then set
                    // up the player and the video.
                    if (it is VideoFeedItem)
                        holder.bindVideo(it, detailContext)
                            .initVideoService()
                            .setPageListener(videoContext)
                            .setupPlayer()
                            .setupVideo()
                }
            }
            BaseDetailAdapter.VIEW_TYPE_CONTENT -> if (holder is CommentViewHolder2) {
                // getComment returns null for a position outside the list, and in that case the
                // row stays unbound.
                val comment = getComment(position)
                if (comment != null) {
                    holder.setComment(comment).bind()
                    holder.divider.visibility = View.GONE
                    setCommentClickListener(holder)
                    // Listeners are reattached on every bind because holders are reused for other
                    // positions; the long click captures this bind-time position.
                    setCommentLongClickListener(holder, position)
                    holder.setActionListener(viewHolderListener)
                }
            }
            BaseDetailAdapter.VIEW_TYPE_FOOTER -> if (holder is FooterViewHolder) {
                bindFooter(holder)
            }
        }
    }

    private fun setCommentClickListener(viewHolder: CommentViewHolder2) {

        viewHolder.itemLayout
            .setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    viewHolder.getComment()?.let {
                        // Only non-fake comments with commentType 1 go to OnCommentActionListener;
                        // CommentClickCallback fires for any comment the holder has.
                        if (!it.isFake && it.commentType == 1) {
                            val commentActionListener: OnCommentActionListener? =
                                detailContext.getController(OnCommentActionListener::class.java)
                            commentActionListener?.onCommentAction(it)
                        }
                        val commentListener: CommentClickCallback? =
                            detailContext.getController(CommentClickCallback::class.java)
                        commentListener?.onCommentClicked()
                    }
                }

            })
    }

    /**
     * A long click hands the holder and its bind-time position to the ViewHolderBinder controller,
     * if one is registered, and always consumes the event.
     */
    protected fun setCommentLongClickListener(viewHolder: CommentViewHolder2, position: Int) {
        viewHolder.itemLayout
            .setOnLongClickListener {
                val controller: ViewHolderBinder? =
                    detailContext.getController(ViewHolderBinder::class.java)
                controller?.bindViewHolder(viewHolder, position)
                true
            }
    }


    /**
     * After the base class reports the stay time, a header holder showing a video item is recycled
     * as it leaves the window.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        feedCell?.let {
            if (holder is DetailContentViewHolder && it is VideoFeedItem) {
                holder.onRecycle()
            }
        }
    }


    /**
     * Example: header shown, 3 comments and footer shown give 1 + 3 + 1 = 5 rows.
     */
    override fun getItemCount(): Int {
        var itemCount = 0
        itemCount += if (isHeaderShown()) 1 else 0
        itemCount += if (comments.isEmpty()) 0 else comments.size
        itemCount += if (isFooterShown()) 1 else 0
        return itemCount
    }

    /**
     * With the header shown and 3 comments, position 0 is the header, 1 to 3 are content and 4 is
     * the footer; with no comments, every non-header position is a footer.
     */
    override fun getItemViewType(position: Int): Int {
        val headerCount = if (isHeaderShown()) 1 else 0
        return if (position == 0 && isHeaderShown()) {
            BaseDetailAdapter.VIEW_TYPE_HEADER
        } else {
            if (comments.isEmpty())
                BaseDetailAdapter.VIEW_TYPE_FOOTER
            else if (position < headerCount || position >= headerCount + comments.size)
                BaseDetailAdapter.VIEW_TYPE_FOOTER
            else
                BaseDetailAdapter.VIEW_TYPE_CONTENT
        }
    }

    /**
     * Subtracts the header row, so with the header shown position 1 maps to comments[0]; an
     * out-of-range index, such as the footer position, yields null instead of throwing.
     */
    protected open fun getComment(position: Int): Comment? {
        return try {
            comments[position - if (isHeaderShown()) 1 else 0]
        } catch (e: IndexOutOfBoundsException) {
            null
        }

    }

    fun setVideoContext(autoPlayVideoContext: VideoPlayListener) {
        this.videoContext = autoPlayVideoContext
    }

    fun setFeedCell(feedCell: FeedItem?) {
        this.feedCell = feedCell
    }

    /**
     * Returns the header holder as a VisibleVideo only once it reports being bound; before any
     * header is created it returns null.
     */
    fun getVideoPlayer(): VisibleVideo? {
        return headerHolder?.let {
            if (it.isBound())
                it as VisibleVideo
            else
                null
        }
    }


    /**
     * Opens the comment's video through DetailRouter with the feed item id (0 when no item is set)
     * and the label "cell_detail"; comments without videoInfo are ignored. detailContext is cast
     * to Context here, so it must also be one.
     */
    private val viewHolderListener = CommentViewHolder2.CommentActionListener { viewHolder, s ->
        val gid = this@CommentListAdapter.feedCell?.itemId ?: 0L
        val comment = viewHolder.getComment()
        val videoInfo = comment.videoInfo
        if (videoInfo != null) {
            DetailRouter.openVideo(
                detailContext as Context,
                gid,
                comment.commentId,
                "cell_detail",
                s,
                videoInfo,
                comment.videoDownloadInfo,
                comment.text
            )
        }
    }

    /**
     * On attach, a video header releases its video, and an image header with a non-empty
     * multiThumb starts its GIF playback.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is DetailContentViewHolder) {
            feedCell?.let {
                if (it is VideoFeedItem) {
                    holder.releaseVideo()
                }

                if (it is ImageFeedItem) {
                    if (!CollectionUtils.isEmpty(it.multiThumb))
                        holder.imageView.gifPlayController.play()
                }
            }

        }
    }

    /**
     * Adds one for the header, so a match at comments[2] returns position 3; -1 when no comment
     * matches.
     */
    open fun indexOfIdentityId(identityId: Long): Int {
        for ((index, comment) in comments.withIndex()) {
            if (comment.identityId == identityId) {
                return index + if (isHeaderShown()) 1 else 0
            }
        }
        return -1
    }
}
