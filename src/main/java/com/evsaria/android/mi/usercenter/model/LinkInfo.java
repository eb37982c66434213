/*
 * Serializable, Gson-mapped link payload: a text string, a web link and a list of hashtag schema
 * strings. defaultObject returns one whose web link is filled, so callers can reach the web link
 * and its cover without a null check.
 */
package com.evsaria.android.mi.usercenter.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LinkInfo implements Serializable {


    /**
     * Despite the name mCommentContent, this field is filled from the "text" key and exposed as
     * getCommentContent.
     */
    @SerializedName("text")
    private String mCommentContent;

    @SerializedName("link")
    private WebLinkInfo mWebLink;

    @SerializedName("hashtag_schema")
    private List<String> mHashTagSchema;

    public WebLinkInfo getWebLink() {
        return mWebLink;
    }

    public void setWebLink(WebLinkInfo mWebLink) {
        this.mWebLink = mWebLink;
    }

    public String getCommentContent() {
        return mCommentContent;
    }

    public void setCommentContent(String mCommentContent) {
        this.mCommentContent = mCommentContent;
    }

    public List<String> getHashTagSchema() {
        return mHashTagSchema;
    }

    public void setHashTagSchema(List<String> mHashTagSchema) {
        this.mHashTagSchema = mHashTagSchema;
    }

    /**
     * Only the web link is filled; text and the hashtag list stay null.
     */
    public static LinkInfo defaultObject() {
        LinkInfo item = new LinkInfo();
        item.mWebLink = WebLinkInfo.defaultObject();
        return item;
    }
}
