/*
 * Video variant of FeedItem that adds text, hashtags, a video id, cover, duration, dimensions,
 * four VideoModel variants, an animated image and packet offsets, all mapped by Gson from the key
 * on each field. The object-valued getters return fields as stored, so any of them is null when
 * its key is missing.
 */
package com.evsaria.android.mi.feed.repo.bean.cell;

import com.google.gson.annotations.SerializedName;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.UserProfileModel;
import com.evsaria.android.base.model.VideoModel;

import java.util.List;
import java.util.Map;

public class VideoFeedItem extends FeedItem {
    @SerializedName("text")
    private String text;
    @SerializedName("hashtag_schema")
    private List<UserProfileModel> hashtagSchema;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<UserProfileModel> getHashtagSchema() {
        return hashtagSchema;
    }

    public void setHashtagSchema(List<UserProfileModel> hashtagSchema) {
        this.hashtagSchema = hashtagSchema;
    }

    /**
     * The video id is a string, while the itemId inherited from FeedItem is a long.
     */
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("cover_image")
    private ImageModel coverImage;
    /**
     * Stored as a double, so fractional lengths are kept; it reads 0.0 when the key is absent.
     */
    @SerializedName("duration")
    private double duration;
    /**
     * Width and height default to 0 when absent.
     */
    @SerializedName("video_width")
    private int videoWidth;
    @SerializedName("video_height")
    private int videoHeight;
    /**
     * There are four separate VideoModel slots, read from video_download, video_low, video_mid and
     * video_high. Each can be null independently, and nothing here picks between them.
     */
    @SerializedName("video_download")
    private VideoModel videoDownload;
    @SerializedName("video_low")
    private VideoModel videoLow;
    @SerializedName("video_mid")
    private VideoModel videoMid;
    @SerializedName("video_high")
    private VideoModel videoHigh;
    /**
     * This animated image is kept apart from coverImage.
     */
    @SerializedName("animate")
    private ImageModel animate;
    /**
     * Each list element is a map; JSON object keys are text, so Gson parses each key into a Double
     * while the values become Long.
     */
    @SerializedName("pkt_offset")
    private List<Map<Double, Long>> pktOffset;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setCoverImage(ImageModel imageModel) {
        this.coverImage = imageModel;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public VideoModel getVideoDownload() {
        return videoDownload;
    }

    public void setVideoDownload(VideoModel videoDownload) {
        this.videoDownload = videoDownload;
    }

    public VideoModel getVideoLow() {
        return videoLow;
    }

    public void setVideoLow(VideoModel videoLow) {
        this.videoLow = videoLow;
    }

    public VideoModel getVideoMid() {
        return videoMid;
    }

    public void setVideoMid(VideoModel videoMid) {
        this.videoMid = videoMid;
    }

    public VideoModel getVideoHigh() {
        return videoHigh;
    }

    public void setVideoHigh(VideoModel videoHigh) {
        this.videoHigh = videoHigh;
    }

    public void setAnimate(ImageModel animateImage) {
        this.animate = animateImage;
    }

    public void setPktOffset(List<Map<Double, Long>> offsets) {
        this.pktOffset = offsets;
    }
}
