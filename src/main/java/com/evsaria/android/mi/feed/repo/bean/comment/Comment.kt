/*
 * Serializable comment model filled by Gson from server JSON, carrying counters, media, the author
 * and an embedded feed item. The same class also stands for replies: commentType and identityId
 * check at runtime whether the instance is a Reply and switch the type code and the id they
 * return. sync lets one instance take over the engagement counts of another while keeping its own
 * text, media and ids.
 */
package com.evsaria.android.mi.feed.repo.bean.comment

import com.google.gson.annotations.SerializedName
import com.evsaria.android.base.model.ImageModel
import com.evsaria.android.base.model.ShareModel
import com.evsaria.android.base.model.VideoModel
import com.evsaria.android.mi.usercenter.model.UserInfo

import java.io.Serializable

open class Comment : Serializable {
    @SerializedName("type")
    var commentContentType: Int = 0

    @SerializedName("comment_id")
    var commentId: Long = 0

    @SerializedName("status")
    var commentStatus: Int = 0

    @SerializedName("create_time")
    var createTime: Long = 0

    @SerializedName("frozen_toast")
    var frozenToast: String? = null

    @SerializedName("has_liked")
    var hasLiked: Boolean = false

    @SerializedName("images")
    var images: List<ImageModel>? = null

    /**
     * Has no SerializedName annotation, unlike the server-mapped fields around it.
     */
    var isFake: Boolean = false

    @SerializedName("item")
    var item: LiteFeedItem? = null

    @SerializedName("item_id")
    var itemId: Long = 0

    @SerializedName("like_count")
    var likeCount: Long = 0

    @SerializedName("replies")
    var replies: Array<Reply>? = null

    @SerializedName("reply_count")
    var replyCount: Long = 0

    @SerializedName("share")
    var shareMode: ShareModel? = null

    @SerializedName("text")
    var text: String? = null

    @SerializedName("image_thumbs")
    var thumbsImages: List<ImageModel>? = null

    /**
     * Reading this before Gson or a caller assigns it throws UninitializedPropertyAccessException,
     * so JSON without a user key leaves an instance that fails on first access.
     */
    @SerializedName("user")
    lateinit var userInfo: UserInfo

    @SerializedName("cover")
    var videoCover: ImageModel? = null

    @SerializedName("video_download")
    var videoDownloadInfo: VideoModel? = null

    @SerializedName("video")
    var videoInfo: VideoModel? = null

    /**
     * Not mapped from JSON; it starts as an empty string and the getter returns the stored value
     * unchanged.
     */
    var eventPage: String = ""
        get() {
            return field
        }

    // 2 for a reply, 1 for a top-level comment
    val commentType: Int
        get() = if (this is Reply) {
            2
        } else {
            1
        }

    /**
     * A Reply is identified by its replyId and any other comment by commentId, so both kinds can
     * be matched through one property.
     */
    val identityId: Long
        get() = when (this) {
            is Reply -> this.replyId
            else -> this.commentId
        }

    /**
     * Copies only likeCount, hasLiked and replyCount; text, replies, media and both ids stay as
     * they were.
     */
    fun sync(comment: Comment) {
        likeCount = comment.likeCount
        hasLiked = comment.hasLiked
        replyCount = comment.replyCount
    }

}
