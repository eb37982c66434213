/*
 * Stand-in for the media manager library's media item: one row of the device's MediaStore (an
 * image, a GIF or a video) or the chooser's camera tile (id -1). Dates are in seconds, durations
 * in milliseconds. Two items are the same when their id and file path are.
 */
package com.ss.android.socialbase.mediamanager;

import android.text.TextUtils;

import java.io.Serializable;

public class MediaModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private int type;
    private String filePath;
    private long date;
    private long fileSize;
    private String mimeType;
    private String thumbnail;
    private int width;
    private int height;
    private long duration;
    private String editFilePath;

    public MediaModel(long id) {
        this.id = id;
    }

    /** The camera tile of a grid of the given media type (0 image, 1 video). */
    public static MediaModel buildCameraModel(int type) {
        MediaModel model = new MediaModel(-1L);
        model.setType(type);
        return model;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEditFilePath(String editFilePath) {
        this.editFilePath = editFilePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaModel)) {
            return false;
        }
        MediaModel other = (MediaModel) o;
        return id == other.id && TextUtils.equals(filePath, other.filePath);
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(id) + (filePath == null ? 0 : filePath.hashCode());
    }
}
