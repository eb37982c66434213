/*
 * Builds a placeholder Comment, flagged isFake, from a CommentBean being published, filled from
 * the bean's text, item and page, the logged-in user and the bean's local media. A bean with a
 * parent commentId yields a Reply, any other a top-level Comment, and both take the bean's fakeId
 * as their own id. Any other PublishBean yields null.
 */
package com.evsaria.android.module.feed.repo.fake

import android.net.Uri
import com.evsaria.android.base.model.ImageModel
import com.evsaria.android.base.model.VideoModel
import com.evsaria.android.mi.feed.repo.bean.comment.Comment
import com.evsaria.android.mi.feed.repo.bean.comment.Reply
import com.evsaria.android.mi.publish.bean.CommentBean
import com.evsaria.android.mi.publish.bean.ImageMedia
import com.evsaria.android.mi.publish.bean.PublishBean
import com.evsaria.android.mi.publish.bean.VideoMedia
import com.evsaria.android.mi.usercenter.UserCenterService
import com.evsaria.android.mi.usercenter.model.UserInfo
import com.evsaria.common.utility.Logger
import com.evsaria.ies.servicemanager.ServiceManager

object FakeCommentFactory {
    /**
     * instance points at the object itself, so Java callers can reach it as a static field.
     */
    @JvmField
    val instance = this
    fun createFakeComment(bean: PublishBean): Comment? {
        if (bean is CommentBean) {
            // A commentId above zero makes this a reply: the Reply keeps the parent commentId and
            // uses fakeId as replyId. With commentId 0, the Comment uses fakeId as its commentId.
            var comment = if (bean.commentId > 0) {
                with(Reply()) {
                    replyId = bean.fakeId
                    commentId = bean.commentId
                    this
                }
            } else {
                with(Comment()) {
                    commentId = bean.fakeId
                    this
                }
            }
            comment.isFake = true
            comment.itemId = bean.itemId
            comment.eventPage = bean.eventPage
            // If the user service can't be created or no user is logged in, an empty UserInfo is
            // used, so userInfo is never null for the log call below.
            val loginUser = ServiceManager.create(UserCenterService::class.java)?.getLoginUser()
            comment.userInfo =
                    if (loginUser != null) {
                        loginUser
                    } else {
                        UserInfo()
                    }
            Logger.e("FakeCommentUtil", "comment user name is " + comment.userInfo.name)
            comment.text = bean.text
            comment.createTime = System.currentTimeMillis()

            val media = bean.media
            if (media != null) {
                if (media is ImageMedia) {
                    val list = ArrayList<ImageModel>()
                    media.imageModels.forEach {
                        val imageModel =
                                ImageModel(
                                    listOf("file://${it.filePath}")
                                )
                        imageModel.height = 240
                        imageModel.width = 240
                        imageModel.uri = "thumb/p1056/4fc17c645a554a8da4f02fb11b885f8e"
                        imageModel.isGif = it.type == 2
                        list.add(imageModel)
                    }

                    comment.images = list
                    comment.thumbsImages = list
                    comment.commentContentType = 2
                } else if (media is VideoMedia) {
                    val videoModel = VideoModel()
                    // The source duration is divided by 1000 before conversion to Double.
                    videoModel.duration = (media.videoModel.duration / 1000).toDouble()
                    val videoUri = Uri.parse("file://${media.videoModel.filePath}")
                    videoModel.uri = videoUri.path

                    val videoUrl = VideoModel.VideoUrl()
                    videoUrl.url = "file://${media.videoModel.filePath}"

                    videoModel.urlList = listOf(videoUrl)

                    videoModel.height = media.videoModel.height
                    videoModel.width = media.videoModel.width

                    // The cover is built from the video file's own path at a fixed 240x240.
                    val videoImageModel =
                            ImageModel(
                                listOf("file://${media.videoModel.filePath}")
                            )
                    videoImageModel.height = 240
                    videoImageModel.width = 240
                    videoModel.coverImage = videoImageModel

                    comment.videoInfo = videoModel
                    comment.videoCover = videoModel.coverImage
                    comment.commentContentType = 3
                }
            } else {
                // With no media the type is 1. Media that is neither image nor video leaves
                // commentContentType unset here.
                comment.commentContentType = 1
            }


            return comment
        }
        return null
    }
}
