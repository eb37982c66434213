/*
 * Lightweight Gson-mapped view of a feed item: each annotated field takes the JSON key named in
 * its annotation, and a missing key leaves the Java default (0 or null). Nested objects come from
 * the ImageModel, LinkInfo and UserInfo models, and defaultObject builds an instance where those
 * three nested references are filled instead of null. The getters and setters read and write the
 * fields directly, with no validation or copying.
 */
package com.evsaria.android.mi.feed.repo.bean.comment;

import com.google.gson.annotations.SerializedName;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.mi.usercenter.model.LinkInfo;
import com.evsaria.android.mi.usercenter.model.UserInfo;

import java.io.Serializable;

/**
 * Java serialization of an instance needs every non-null field value to be serializable; LinkInfo
 * and the WebLinkInfo it holds both implement Serializable.
 */
public class LiteFeedItem implements Serializable {

    /**
     * The JSON key is "cover" while the Java name is imageModel, so renaming the field is safe but
     * changing the annotation changes what is parsed.
     */
    @SerializedName("cover")
    private ImageModel imageModel;

    @SerializedName("comment_count")
    private long commentCount;

    @SerializedName("item_id")
    private long itemId;

    @SerializedName("item_type")
    private int itemType;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    /**
     * Filled from the "status" key; the accessors use the name itemStatus.
     */
    @SerializedName("status")
    private int itemStatus;

    @SerializedName("author_id")
    private long authorId;

    @SerializedName("link")
    private LinkInfo link;

    @SerializedName("author")
    private UserInfo author;

    @SerializedName("default_schema")
    private String defaultSchema;

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ImageModel getImageModel() {
        return imageModel;
    }

    public void setImageModel(ImageModel imageModel) {
        this.imageModel = imageModel;
    }

    public int getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(int itemStatus) {
        this.itemStatus = itemStatus;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public LinkInfo getLink() {
        return link;
    }

    public void setLink(LinkInfo link) {
        this.link = link;
    }

    public UserInfo getAuthor() {
        return author;
    }

    public void setAuthor(UserInfo author) {
        this.author = author;
    }

    public String getDefaultSchema() {
        return defaultSchema;
    }

    public void setDefaultSchema(String schema) {
        defaultSchema = schema;
    }

    /**
     * Only imageModel, link and author are filled; title, content and defaultSchema stay null and
     * the numbers stay 0. Because LinkInfo.defaultObject fills its web link, which in turn fills
     * its cover, item.getLink().getWebLink().getCoverImage() is non-null on the result.
     */
    public static LiteFeedItem defaultObject() {
        LiteFeedItem item = new LiteFeedItem();
        item.imageModel = ImageModel.defaultObject();
        item.link = LinkInfo.defaultObject();
        item.author = UserInfo.defaultObject();
        return item;
    }
}
