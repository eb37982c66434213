/*
 * Wraps the comment endpoints in blocking calls that each build a parameter map, send it through
 * HttpClient, parse the JSON body and fold the outcome into a ModelResult. Every method follows
 * the same steps: a status_code of 0 means success, the prompt string travels as the message in
 * both success and error results, and any other status becomes an error result carrying that code.
 * Parsing of lists and single comments is handed to CommentParser, while paging data is packed
 * into a CommentMeta attached to the returned state. A JSONException maps to a data error and any
 * other exception to a network error.
 */
package com.evsaria.android.module.feed.repo.api

import com.ss.android.socialbase.basenetwork.HttpClient
import com.ss.android.socialbase.basenetwork.model.HeaderList
import com.evsaria.android.mi.feed.repo.commentstate.CommentListState
import com.evsaria.android.mi.feed.repo.commentstate.MixCommentState
import com.evsaria.android.mi.feed.repo.bean.comment.Comment
import com.evsaria.android.mi.feed.repo.bean.comment.CommentMeta
import com.evsaria.android.module.feed.repo.url.CommentUrls
import com.evsaria.android.module.feed.repo.parser.CommentParser
import com.evsaria.android.utils.ModelResult
import org.json.JSONException
import org.json.JSONObject

object CommentApi {
    /**
     * Exposes the object itself as a static field so Java callers can write
     * CommentApi.instance.getCommentList(...).
     */
    @JvmField
    val instance = this

    /**
     * Loads one page of comments under an item (commentType 1) or replies under a comment (any
     * other type); offset is the page start and stickId is sent as stick_comment_ids or
     * stick_reply_ids.
     */
    fun getCommentList(
            commentType: Int,
            comment: Long,
            offset: Long,
            stickId: Long
    ): ModelResult<CommentListState> {
        var result: ModelResult<CommentListState>
        try {
            val params = hashMapOf<String, String>()
            // Only types 1 and 2 add an ID pair; a type such as 3 sends just offset, yet still
            // goes to COMMENT_REPLIES and parseReplies, because both later choices test only for
            // 1.
            when (commentType) {
                1 -> {
                    params["item_id"] = comment.toString()
                    params["stick_comment_ids"] = stickId.toString()
                }
                2 -> {
                    params["comment_id"] = comment.toString()
                    params["stick_reply_ids"] = stickId.toString()
                }
            }

            params["offset"] = offset.toString()
            val url = if (commentType == 1) {
                CommentUrls.ITEM_COMMENTS
            } else {
                CommentUrls.COMMENT_REPLIES
            }
            val body = HttpClient.create(url).params(params).get()
            val jsonObject = JSONObject(body)

            // A missing status_code reads as -1, so a body without it becomes an error result with
            // code -1 rather than a success.
            val status = jsonObject.optInt("status_code", -1)
            val message = jsonObject.optString("prompt")

            if (status == 0) {
                val dataObj = jsonObject.optJSONObject("data")
                val commentList = when (commentType) {
                    1 -> CommentParser.parseRecentComments(dataObj)
                    else -> CommentParser.parseReplies(dataObj)
                }
                val listState = CommentListState()
                listState.commentList = commentList

                // has_more defaults to true when the key is absent; timestamp holds the number of
                // parsed entries rather than a time, e.g. 20 for a page of 20 comments.
                val cursor = CommentMeta()
                cursor.isTop = dataObj.optBoolean("has_more", true)
                cursor.timestamp = commentList.size.toLong()
                listState.commentCursor = cursor

                result = ModelResult.getSuccess(message, listState)
            } else {
                result = ModelResult.getError(status, message, null)
            }
        } catch (e: JSONException) {
            result = ModelResult.getDataError()
        } catch (e: Exception) {
            result = ModelResult.getNetworkError()
        }

        return result
    }

    /**
     * Loads a page of one user's mixed comment feed, paged by a server cursor and a direction
     * instead of an offset.
     */
    fun getMixCommentList(
            userId: Long,
            cursor: Long,
            direction: Int
    ): ModelResult<MixCommentState> {
        var result: ModelResult<MixCommentState>
        try {
            val params = hashMapOf<String, String>()
            params["user_id"] = userId.toString()
            params["cursor"] = cursor.toString()
            params["direction"] = direction.toString()

            // The header list is attached to the request before get() so the response headers are
            // captured into it; the X-TT-LOGID value is later handed to the parser with the data.
            val headerList = HeaderList()
            val request = HttpClient.create(CommentUrls.USER_COMMENTS).params(params)
            request.setResponseHeaders(headerList)
            val body = request.get()
            val jsonObject = JSONObject(body)
            val headers = headerList.getByName("X-TT-LOGID")

            val status = jsonObject.optInt("status_code", -1)
            val message = jsonObject.optString("prompt")
            val dataObj = jsonObject.optJSONObject("data")
            val cursorObj = dataObj?.optJSONObject("cursor")

            // Success needs both status 0 and a data object; a zero status with no data still
            // yields an error result, carrying code 0.
            if (status == 0 && dataObj != null) {
                val mixCommentList = CommentParser.parseMixComments(dataObj, headers[0].value)
                val mixState = MixCommentState()
                mixState.mixCommentList = mixCommentList

                // This cursor keeps has_more with no default, so an absent key reads as false, the
                // loadmore_cursor in commentId, the refresh_cursor through setTargetId, and the
                // entry count in timestamp.
                val commentCursor = CommentMeta()
                commentCursor.isTop = cursorObj!!.optBoolean("has_more")
                commentCursor.commentId = cursorObj.optLong("loadmore_cursor")
                commentCursor.setTargetId(cursorObj.optLong("refresh_cursor"))
                commentCursor.timestamp = mixCommentList.size.toLong()
                mixState.commentCursor = commentCursor

                result = ModelResult.getSuccess(message, mixState)
            } else {
                result = ModelResult.getError(status, message, null)
            }
        } catch (e: JSONException) {
            result = ModelResult.getDataError()
        } catch (e: Exception) {
            result = ModelResult.getNetworkError()
        }

        return result
    }

    /**
     * Posts a delete for one comment; on a non-zero status the error result still carries
     * commentId, whereas the other mutation calls here pass null.
     */
    fun deleteComment(commentId: Long): ModelResult<Long> {
        var result: ModelResult<Long>
        try {
            val params = hashMapOf<String, String>()
            params["comment_id"] = commentId.toString()
            // maxLength(102400) is set on every POST in this object and on none of the GET calls.
            val body = HttpClient.create(CommentUrls.DELETE_COMMENT).maxLength(102400).params(params).post()
            val jsonObject = JSONObject(body)

            val status = jsonObject.optInt("status_code", -1)
            val message = jsonObject.optString("prompt")

            result = if (status == 0) {
                ModelResult.getSuccess(message, commentId)
            } else {
                ModelResult.getError(status, message, commentId)
            }
        } catch (e: JSONException) {
            result = ModelResult.getDataError()
        } catch (e: Exception) {
            result = ModelResult.getNetworkError()
        }

        return result
    }

    /**
     * Posts a delete for one reply under reply_id, returning replyId as the success payload.
     */
    fun deleteReply(replyId: Long): ModelResult<Long> {
        var result: ModelResult<Long>
        try {
            val params = hashMapOf<String, String>()
            params["reply_id"] = replyId.toString()
            val body = HttpClient.create(CommentUrls.DELETE_REPLY).maxLength(102400).params(params).post()
            val jsonObject = JSONObject(body)

            val status = jsonObject.optInt("status_code", -1)
            val message = jsonObject.optString("prompt")

            result = if (status == 0) {
                ModelResult.getSuccess(message, replyId)
            } else {
                ModelResult.getError(status, message, null)
            }
        } catch (e: JSONException) {
            result = ModelResult.getDataError()
        } catch (e: Exception) {
            result = ModelResult.getNetworkError()
        }

        return result
    }

    /**
     * Sends a like (digg) for a comment; the four digg and cancel calls differ only in URL and in
     * whether the ID goes under comment_id or reply_id.
     */
    fun diggComment(commentId: Long): ModelResult<Long> {
        var result: ModelResult<Long>
        try {
            val params = hashMapOf<String, String>()
            params["comment_id"] = commentId.toString()
            val body = HttpClient.create(CommentUrls.LIKE_COMMENT).maxLength(102400).params(params).post()
            val jsonObject = JSONObject(body)

            val status = jsonObject.optInt("status_code", -1)
            val message = jsonObject.optString("prompt")

            result = if (status == 0) {
                ModelResult.getSuccess(message, commentId)
            } else {
                ModelResult.getError(status, message, null)
            }
        } catch (e: JSONException) {
            result = ModelResult.getDataError()
        } catch (e: Exception) {
            result = ModelResult.getNetworkError()
        }

        return result
    }

    /**
     * Sends a like for a reply, keyed by reply_id and posted to LIKE_REPLY.
     */
    fun diggReply(replyId: Long): ModelResult<Long> {
        var result: ModelResult<Long>
        try {
            val params = hashMapOf<String, String>()
            params["reply_id"] = replyId.toString()
            val body = HttpClient.create(CommentUrls.LIKE_REPLY).maxLength(102400).params(params).post()
            val jsonObject = JSONObject(body)

            val status = jsonObject.optInt("status_code", -1)
            val message = jsonObject.optString("prompt")

            result = if (status == 0) {
                ModelResult.getSuccess(message, replyId)
            } else {
                ModelResult.getError(status, message, null)
            }
        } catch (e: JSONException) {
            result = ModelResult.getDataError()
        } catch (e: Exception) {
            result = ModelResult.getNetworkError()
        }

        return result
    }

    /**
     * Withdraws a like on a comment, same request shape as diggComment but posted to
     * CANCEL_LIKE_COMMENT.
     */
    fun cancelCommentDigg(commentId: Long): ModelResult<Long> {
        var result: ModelResult<Long>
        try {
            val params = hashMapOf<String, String>()
            params["comment_id"] = commentId.toString()
            val body = HttpClient.create(CommentUrls.CANCEL_LIKE_COMMENT).maxLength(102400).params(params).post()
            val jsonObject = JSONObject(body)

            val status = jsonObject.optInt("status_code", -1)
            val message = jsonObject.optString("prompt")

            result = if (status == 0) {
                ModelResult.getSuccess(message, commentId)
            } else {
                ModelResult.getError(status, message, null)
            }
        } catch (e: JSONException) {
            result = ModelResult.getDataError()
        } catch (e: Exception) {
            result = ModelResult.getNetworkError()
        }

        return result
    }

    /**
     * Withdraws a like on a reply, keyed by reply_id and posted to CANCEL_LIKE_REPLY.
     */
    fun cancelReplyDigg(replyId: Long): ModelResult<Long> {
        var result: ModelResult<Long>
        try {
            val params = hashMapOf<String, String>()
            params["reply_id"] = replyId.toString()
            val body = HttpClient.create(CommentUrls.CANCEL_LIKE_REPLY).maxLength(102400).params(params).post()
            val jsonObject = JSONObject(body)

            val status = jsonObject.optInt("status_code", -1)
            val message = jsonObject.optString("prompt")

            result = if (status == 0) {
                ModelResult.getSuccess(message, replyId)
            } else {
                ModelResult.getError(status, message, null)
            }
        } catch (e: JSONException) {
            result = ModelResult.getDataError()
        } catch (e: Exception) {
            result = ModelResult.getNetworkError()
        }

        return result
    }

    /**
     * Fetches one comment; the comment is read from data.comment only after the data object is
     * known to be present.
     */
    fun getComment(commentId: Long): ModelResult<Comment> {
        var result: ModelResult<Comment>
        try {
            val params = hashMapOf<String, String>()
            params["comment_id"] = commentId.toString()
            val body = HttpClient.create(CommentUrls.COMMENT_DETAIL).params(params).get()
            val jsonObject = JSONObject(body)

            val status = jsonObject.optInt("status_code", -1)
            val message = jsonObject.optString("prompt")

            if (status == 0 && jsonObject.optJSONObject("data") != null) {
                val comment = CommentParser.parseComment(jsonObject.optJSONObject("data").optJSONObject("comment"))
                result = ModelResult.getSuccess(message, comment)
            } else {
                result = ModelResult.getError(status, message, null)
            }
        } catch (e: JSONException) {
            result = ModelResult.getDataError()
        } catch (e: Exception) {
            result = ModelResult.getNetworkError()
        }

        return result
    }

    /**
     * Fetches one reply; status 0 plus a data object gates success, and the reply is parsed from
     * the response's reply field.
     */
    fun getReply(replyId: Long): ModelResult<Comment> {
        var result: ModelResult<Comment>
        try {
            val params = hashMapOf<String, String>()
            params["reply_id"] = replyId.toString()
            val body = HttpClient.create(CommentUrls.REPLY_DETAIL).params(params).get()
            val jsonObject = JSONObject(body)

            val status = jsonObject.optInt("status_code", -1)
            val message = jsonObject.optString("prompt")

            if (status == 0 && jsonObject.optJSONObject("data") != null) {
                val comment = CommentParser.parseReply(jsonObject.optJSONObject("reply"))
                result = ModelResult.getSuccess<Comment>(message, comment)
            } else {
                result = ModelResult.getError(status, message, null)
            }
        } catch (e: JSONException) {
            result = ModelResult.getDataError()
        } catch (e: Exception) {
            result = ModelResult.getNetworkError()
        }

        return result
    }

}
