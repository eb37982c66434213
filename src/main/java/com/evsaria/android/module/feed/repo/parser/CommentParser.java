/*
 * Converts comment-related JSON from the feed API into model beans, mostly by handing each
 * object's JSON text to Gson. Each list method reads one named array ("recent_comments",
 * "comments", "replies" or "mix_comments") and runs every element through the matching
 * single-object parser, so a change to a single parser affects every list built from it. Most
 * single-object parsers start from a freshly constructed bean and return it unchanged when parsing
 * throws, so a failure surfaces as a blank object rather than an exception.
 */
package com.evsaria.android.module.feed.repo.parser;

import com.google.gson.Gson;
import com.evsaria.android.base.model.ShareModel;
import com.evsaria.android.mi.feed.repo.bean.comment.Comment;
import com.evsaria.android.mi.feed.repo.bean.comment.MixComment;
import com.evsaria.android.mi.feed.repo.bean.comment.Reply;
import com.evsaria.android.mi.usercenter.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser {

    public static ArrayList<Comment> parseRecentComments(JSONObject data) {
        ArrayList<Comment> comments = new ArrayList<>();
        if (data != null) {
            new ArrayList<>();
            comments = new ArrayList<>();
            try {
                // A null data or a missing array yields an empty list. A JSONException from a
                // non-object element ends the loop silently and returns the comments gathered up
                // to that point.
                JSONArray array = data.optJSONArray("recent_comments");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        Comment comment = parseComment(array.getJSONObject(i));
                        if (comment != null) {
                            comments.add(comment);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        return comments;
    }

    public static List<Comment> parseComments(JSONObject data) {
        List<Comment> comments = new ArrayList<>();
        if (data != null) {
            try {
                // Same shape as parseRecentComments, but it reads the "comments" key and prints a
                // JSONException instead of ignoring it.
                JSONArray array = data.optJSONArray("comments");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        Comment comment = parseComment(array.getJSONObject(i));
                        if (comment != null) {
                            comments.add(comment);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return comments;
    }

    public static Comment parseComment(JSONObject data) {
        // This blank Comment is what comes back when data is null (toString throws inside the try)
        // or when Gson rejects the text.
        Comment comment = new Comment();
        try {
            Gson gson = new Gson();
            comment = gson.fromJson(data.toString(), Comment.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comment;
    }

    public static ArrayList<Comment> parseReplies(JSONObject data) {
        ArrayList<Comment> replies = new ArrayList<>();
        if (data != null) {
            try {
                JSONArray array = data.optJSONArray("replies");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // getJSONObject throws on a non-object element, which ends the loop and
                        // returns the replies collected so far. Reply values go into a Comment
                        // list, so Reply must be a Comment subtype.
                        JSONObject reply = array.getJSONObject(i);
                        Reply parsedReply = parseReply(reply);
                        if (reply != null) {
                            replies.add(parsedReply);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        return replies;
    }

    public static Reply parseReply(JSONObject data) {
        Reply reply = new Reply();
        if (data != null) {
            try {
                Gson gson = new Gson();
                reply = gson.fromJson(data.toString(), Reply.class);
                // After Gson fills the bean, commentId is overwritten with replyToCommentId.
                // getCommentId on a reply then returns the id of the comment it answers, not any
                // value Gson read.
                reply.setCommentId(reply.getReplyToCommentId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return reply;
    }

    public static ArrayList<MixComment> parseMixComments(JSONObject data, String requestId) {
        ArrayList<MixComment> mixComments = new ArrayList<>();
        if (data != null) {
            try {
                JSONArray array = data.optJSONArray("mix_comments");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // optJSONObject gives null for a non-object element. The inner parser then
                        // throws inside its own try and returns a blank MixComment, which is still
                        // added because it is not null.
                        MixComment mixComment = parseMixCommentWithRequestId(array.optJSONObject(i), requestId);
                        if (mixComment != null) {
                            mixComments.add(mixComment);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return mixComments;
    }

    public static MixComment parseMixComment(JSONObject data) {
        // Used by FeedParser for a cell's embedded comment; the request id is set to the empty
        // string.
        return parseMixCommentWithRequestId(data, "");
    }

    public static MixComment parseMixCommentWithRequestId(JSONObject data, String requestId) {
        MixComment mixComment = new MixComment();
        try {
            Gson gson = new Gson();
            mixComment = gson.fromJson(data.toString(), MixComment.class);
            mixComment.setRequestId(requestId);
            // If both are present, the nested comment wins over the nested reply: id and itemId
            // come from it. If neither is present, both keep whatever Gson parsed.
            if (mixComment.getComment() != null) {
                mixComment.setId(mixComment.getComment().getCommentId());
                mixComment.setItemId(mixComment.getComment().getItemId());
            } else if (mixComment.getReply() != null) {
                mixComment.setId(mixComment.getReply().getReplyId());
                mixComment.setItemId(mixComment.getReply().getItemId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mixComment;
    }

    public static ShareModel parseShareModel(JSONObject data) {
        // Unlike parseComment, null input is checked up front. Both null input and a Gson failure
        // return this default ShareModel instead of null.
        ShareModel model = new ShareModel();
        if (data != null) {
            try {
                Gson gson = new Gson();
                model = gson.fromJson(data.toString(), ShareModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    public static UserInfo parseUserInfo(JSONObject data) {
        // Same contract as parseShareModel: a missing "author" object produces a default UserInfo,
        // not null.
        UserInfo userInfo = new UserInfo();
        if (data != null) {
            try {
                Gson gson = new Gson();
                userInfo = gson.fromJson(data.toString(), UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return userInfo;
    }
}
