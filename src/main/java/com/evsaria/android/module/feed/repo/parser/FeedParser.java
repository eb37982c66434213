/*
 * Turns a feed API response into a FeedResponse holding a cursor, tips and a list of cells.
 * parseFeedResponse first takes a log id from the response headers, then reads the top-level
 * fields and passes each element of "data" to parseFeedItem, which branches on cell_type. Item
 * cells go on to parseItemCell, which branches on item_type to the note, video or link parser.
 * Each of those shares fillCellCommonFields and hands comments, share and author to CommentParser.
 * The logId and isDefaultFormat fields are set during parseFeedResponse and read by every nested
 * parser, and neither is reset between calls on the same instance.
 */
package com.evsaria.android.module.feed.repo.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.evsaria.android.base.model.UserProfileModel;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.mi.feed.repo.bean.FeedResponse;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ButtonBannerFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.ImageFeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.LinkInfo2;
import com.evsaria.android.mi.feed.repo.bean.cell.TextFeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.VideoFeedItem;
import com.evsaria.android.utils.json.JsonResultParser;
import com.evsaria.common.utility.Logger;
import com.ss.android.socialbase.basenetwork.model.HeaderList;
import com.ss.android.socialbase.basenetwork.model.NameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedParser extends JsonResultParser {

    private static final String TAG = FeedParser.class.getSimpleName();

    /**
     * One Gson instance, reused for the cursor and for banner cells in every parse on this parser.
     */
    private Gson gson = new Gson();
    /**
     * Taken from the X-TT-LOGID header in parseFeedResponse and copied onto cells and items as
     * their request id in the default layout. It keeps its old value across later parses on this
     * instance when the header is absent.
     */
    private String logId;
    /**
     * Response headers, read only for the log id; when null, the header lookup is skipped.
     */
    private HeaderList httpClient;
    /**
     * True until a response carries a "version" key, after which it stays false for later calls on
     * this instance. It decides whether item fields are read from a nested "note"/"video"/"link"
     * object, and where request ids come from.
     */
    private boolean isDefaultFormat = true;

    @Override
    public Object parseData(JSONObject data) throws JSONException {
        return parseFeedList(data);
    }

    /**
     * Must be called before parsing for logId to be filled from the headers.
     */
    public void setHttpClient(HeaderList httpClient) {
        this.httpClient = httpClient;
    }

    public FeedResponse parseFeedList(JSONObject data) {
        return parseFeedResponse(data);
    }

    public FeedResponse parseFeedResponse(JSONObject data) {
        if (data == null) {
            return null;
        }
        if (httpClient != null) {
            // Only the first value of the header is used.
            NameValuePair[] cookies = httpClient.getByName("X-TT-LOGID");
            if (cookies != null && cookies.length > 0) {
                this.logId = cookies[0].getValue();
            }
        }

        FeedResponse feedResponse = new FeedResponse();
        final List<AbsFeedCell> cells = new ArrayList<>();
        // The list is attached before it is filled, so an exception midway still returns the cells
        // parsed before it.
        feedResponse.setCells(cells);

        try {
            // optString yields the "cursor" object's JSON text, which Gson then maps onto
            // FeedResponse.Cursor.
            String cursor = data.optString("cursor");
            feedResponse.setCursor(gson.fromJson(cursor, FeedResponse.Cursor.class));

            String tips = data.optString("tips");
            feedResponse.setTips(tips);


            // A "version" key marks the flat layout. A version below 1, e.g. {"version":0},
            // returns at once with cursor and tips set and an empty cell list.
            if (data.has("version")) {
                isDefaultFormat = false;
                feedResponse.setVersion(data.optInt("version"));
                if (feedResponse.getVersion() < 1) {
                    return feedResponse;
                }
            }

            feedResponse.setHashtagInfo(UserProfileModel.fromJson(data.optJSONObject("hashtag_info")));
            // play_sound defaults to true when the key is missing.
            feedResponse.setPlaySound(data.optBoolean("play_sound", true));

            // The "data" array is read as text and parsed again. A missing key gives "" and no
            // cells. A non-array value throws JSONException into the catch below, leaving the
            // cells empty.
            String cellsStr = data.optString("data");
            if (!TextUtils.isEmpty(cellsStr)) {
                JSONArray cellArray = new JSONArray(cellsStr);
                int count = cellArray.length();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        JSONObject cellJson = cellArray.getJSONObject(i);
                        // A null cell (unsupported type, status 2, failed banner) is dropped. An
                        // exception from one cell ends the loop for all later cells.
                        AbsFeedCell feedCell = parseFeedItem(cellJson);
                        if (feedCell != null) {
                            cells.add(feedCell);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedResponse;
    }


    /**
     * Builds one cell by cell_type: 1 and 4 wrap a parsed FeedItem, 11 maps the whole cell to a
     * ButtonBannerFeedCell, and any other type is logged and returns null. The shared cell fields
     * are then set on whatever was built.
     */
    private AbsFeedCell parseFeedItem(JSONObject cell) throws Exception {
        AbsFeedCell feedCell = null;
        int cellType = cell.optInt("cell_type");
        long cellId = cell.optLong("cell_id");
        if (cellType == 1 || cellType == 4) {
            JSONObject itemObj = cell.optJSONObject("item");
            FeedItem item = parseItemCell(itemObj);
            // items with status 2 are skipped
            if (item != null && item.getStatus() == 2) {
                return null;
            }
            // The item may be null here (unknown item_type or no "item" object); the ItemFeedCell
            // is still created.
            feedCell = new ItemFeedCell(item);
            // A cell_id of 0 or absent falls back to the item id; e.g. cell_id 0 with item_id 42
            // gives cellId 42.
            if (item != null && cellId == 0) {
                cellId = item.getItemId();
            }

            // Replaces the "request_id" that fillCellCommonFields read from the item, but only in
            // the default layout with a non-empty log id.
            if (item != null && isDefaultFormat && !TextUtils.isEmpty(logId)) {
                item.setRequestId(logId);
            }
        } else if (cellType == 11) {
            try {
                // On failure the error is logged and feedCell stays null, so the caller drops the
                // cell.
                feedCell = gson.fromJson(cell.toString(), ButtonBannerFeedCell.class);
            } catch (Exception e) {
                Logger.e(TAG, "failed to parse cell type " + cellType + ", e=" + e);
            }
        } else {
            Logger.e(TAG, "do not support cell type " + cellType + " so far");
        }
        if (feedCell != null) {
            feedCell.setCellType(cellType);
            feedCell.setCellId(cellId);
            feedCell.setDisplayTime(cell.optLong("display_time"));
            // An optional embedded "comment" object is parsed by CommentParser with an empty
            // request id.
            JSONObject mixCommentObj = cell.optJSONObject("comment");
            if (mixCommentObj != null) {
                feedCell.setMixComment(CommentParser.parseMixComment(mixCommentObj));
            }

            // The default layout takes the request id from the header log id, or "" if there is
            // none; the versioned layout reads each cell's own "request_id".
            if (isDefaultFormat) {
                feedCell.setRequestId(!TextUtils.isEmpty(logId) ? logId : "");
            } else {
                feedCell.setRequestId(cell.optString("request_id", ""));
            }

        }
        return feedCell;
    }

    /**
     * Picks the item parser by item_type: 1 is a note with images, 2 a video and 3 a link; any
     * other value returns null. FeedResponseParser also calls this for a single item.
     */
    public FeedItem parseItemCell(JSONObject item) throws Exception {
        FeedItem itemCell = null;
        if (item != null) {
            int itemType = item.optInt("item_type");
            if (itemType == 1) {
                itemCell = parseNoteCell(item);
            } else if (itemType == 2) {

                itemCell = parseVideoCell(item);
            } else if (itemType == 3) {
                itemCell = parseLinkCell(item);
            }
            if (itemCell != null) {
                itemCell.setItemType(itemType);
            }
        }
        return itemCell;
    }

    private ImageFeedItem parseNoteCell(JSONObject cell) throws Exception {
        if (cell == null) {
            return null;
        }
        ImageFeedItem imageFeedItem = new ImageFeedItem();
        // Common fields are read from the outer item object before cell is swapped for its nested
        // "note" object in the default layout. If that nested object is missing, only the common
        // fields are filled.
        fillCellCommonFields(cell, imageFeedItem);
        if (isDefaultFormat) {
            cell = cell.optJSONObject("note");
        }
        if (cell != null) {
            imageFeedItem.setCoverImage(ImageModel.fromJson(cell.optJSONObject("cover_image"), true));
            imageFeedItem.setMultiImage(parseImageList(cell.optJSONArray("multi_image")));
            imageFeedItem.setMultiThumb(parseImageList(cell.optJSONArray("multi_thumb")));
            imageFeedItem.setText(cell.optString("text"));
            imageFeedItem.setHashtagSchema(parseHashtagSchemas(cell.optJSONArray("hashtag_schema")));
        }
        return imageFeedItem;
    }

    public VideoFeedItem parseVideoCell(JSONObject cell) throws Exception {
        if (cell == null) {
            return null;
        }
        VideoFeedItem videoFeedItem = new VideoFeedItem();
        // Same outer-then-nested order as parseNoteCell, with the media under "video".
        fillCellCommonFields(cell, videoFeedItem);
        if (isDefaultFormat) {
            cell = cell.optJSONObject("video");
        }
        if (cell != null) {

            videoFeedItem.setVideoId(cell.optString("video_id"));
            videoFeedItem.setText(cell.optString("text"));
            videoFeedItem.setHashtagSchema(parseHashtagSchemas(cell.optJSONArray("hashtag_schema")));
            videoFeedItem.setCoverImage(ImageModel.fromJson(cell.optJSONObject("cover_image"), true));
            // duration is set only when the key exists; otherwise VideoFeedItem keeps its own
            // default.
            if (cell.has("duration")) {
                videoFeedItem.setDuration(cell.optDouble("duration"));
            }
            videoFeedItem.setVideoWidth(cell.optInt("video_width"));
            videoFeedItem.setVideoHeight(cell.optInt("video_height"));
            // Each quality variant is parsed on its own from its own key, so any of them may be
            // absent.
            videoFeedItem.setVideoDownload(VideoModel.fromJson(cell.optJSONObject("video_download")));
            videoFeedItem.setVideoLow(VideoModel.fromJson(cell.optJSONObject("video_low")));
            videoFeedItem.setVideoMid(VideoModel.fromJson(cell.optJSONObject("video_mid")));
            videoFeedItem.setVideoHigh(VideoModel.fromJson(cell.optJSONObject("video_high")));
        }
        return videoFeedItem;
    }

    private TextFeedItem parseLinkCell(JSONObject cell) throws Exception {
        if (cell == null) {
            return null;
        }
        TextFeedItem textFeedItem = new TextFeedItem();
        fillCellCommonFields(cell, textFeedItem);
        if (isDefaultFormat) {
            cell = cell.optJSONObject("link");
        }
        if (cell != null) {
            // In the default layout the payload is nested twice: the item's "link" object holds
            // another "link" object, which goes to LinkInfo2.
            textFeedItem.setLink(LinkInfo2.fromJson(cell.optJSONObject("link")));
            textFeedItem.setText(cell.optString("text"));
            JSONArray hashtagArray = cell.optJSONArray("hashtag_schema");
            // Hashtags stay unset when the array is absent or empty. An entry that fails is
            // skipped and the rest are kept.
            if (hashtagArray != null && hashtagArray.length() > 0) {
                List<UserProfileModel> hashtagSchemas = new ArrayList<>();
                for (int i = 0; i < hashtagArray.length(); i++) {
                    try {
                        JSONObject hashtagSchema = hashtagArray.getJSONObject(i);
                        hashtagSchemas.add(UserProfileModel.fromJson(hashtagSchema));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                textFeedItem.setHashtagSchema(hashtagSchemas);
            }
        }
        return textFeedItem;
    }

    /**
     * Reads fields present on every item type from the outer item object. Comments come from its
     * "comments" array, and share and author fall back to default objects when missing.
     */
    private void fillCellCommonFields(JSONObject cell, FeedItem itemCell) {
        itemCell.setItemId(cell.optLong("item_id"));
        itemCell.setItemType(cell.optInt("item_type"));
        itemCell.setCreateTime(cell.optLong("create_time"));
        itemCell.setStatus(cell.optInt("status"));
        itemCell.setComments(CommentParser.parseComments(cell));
        itemCell.setShare(CommentParser.parseShareModel(cell.optJSONObject("share")));
        itemCell.setAuthor(CommentParser.parseUserInfo(cell.optJSONObject("author")));
        itemCell.setStats(parseStats(cell.optJSONObject("stats")));
        itemCell.setItemRelation(parseItemRelation(cell.optJSONObject("item_relation")));
        itemCell.setDefaultSchema(cell.optString("default_schema"));
        itemCell.setDebugInfo(cell.optString("debug_info"));
        itemCell.setLevel(cell.optInt("level"));
        itemCell.setSource(cell.optInt("source"));
        // parseFeedItem may later replace this with the header log id.
        itemCell.setRequestId(cell.optString("request_id"));
        itemCell.setFrozenToast(cell.optString("frozen_toast"));
    }

    /**
     * Returns null when "stats" is missing; missing counts become 0 through optLong.
     */
    private FeedItem.ItemStats parseStats(JSONObject data) {
        if(data == null) {
            return null;
        }
        FeedItem.ItemStats stats = FeedItem.ItemStats.createDefault();
        stats.setGoDetailCount(data.optLong("go_detail_count"));
        stats.setCommentCount(data.optLong("comment_count"));
        stats.setImpressionCount(data.optLong("impression_count"));
        stats.setLikeCount(data.optLong("like_count"));
        stats.setPlayCount(data.optLong("play_count"));
        stats.setShareCount(data.optLong("share_count"));
        return stats;
    }

    /**
     * Returns null when "item_relation" is missing; missing flags read as false.
     */
    private FeedItem.ItemRelation parseItemRelation(JSONObject data) {
        if(data == null) {
            return null;
        }
        FeedItem.ItemRelation itemRelation = FeedItem.ItemRelation.createDefault();
        itemRelation.setLiked(data.optBoolean("is_like"));
        itemRelation.setFavorited(data.optBoolean("is_favorite"));
        return itemRelation;
    }

    /**
     * Returns null, not an empty list, for a missing or empty array. A non-object entry is skipped
     * and the others are kept.
     */
    private List<ImageModel> parseImageList(JSONArray array) {
        List<ImageModel> imageModelList = null;
        if (array != null && array.length() > 0) {
            imageModelList = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject imageListData = array.getJSONObject(i);
                    ImageModel imageModel = ImageModel.fromJson(imageListData, true);
                    imageModelList.add(imageModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return imageModelList;
    }

    /**
     * Same contract as parseImageList: null for a missing or empty array, and failing entries are
     * skipped one by one.
     */
    private List<UserProfileModel> parseHashtagSchemas(JSONArray array) {
        List<UserProfileModel> list = null;
        if (array != null && array.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(UserProfileModel.fromJson(array.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }


}
