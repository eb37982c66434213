/*
 * Holds one group of media for the directory chooser: a display name, a path used to match
 * directories, the media in insertion order, a running count, a cover and a UI selected flag. A
 * path-based directory takes the first media added as its cover. The aggregate "All" directory is
 * given its cover explicitly, is filled in bulk, and can leave one placeholder entry out of its
 * count.
 */
package com.evsaria.android.m_chooser.impl.directory;

import com.ss.android.socialbase.mediamanager.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class MediaDirectory {

    private String name;
    private String path;
    private int count = 0;
    private MediaModel cover;
    private List<MediaModel> mediaList;
    private boolean selected = false; // 标记页面选中状态
    private boolean allMedia = false; // 标记是否为所有媒体集合
    private boolean excludeFirst = false; // 计数时排除代表全部的首项

    /**
     * The name is the last path segment. "/storage/DCIM/Camera" splits to ["", "storage", "DCIM",
     * "Camera"], giving "Camera". "/" splits to an empty array because trailing empty strings are
     * dropped, giving "Unknown".
     */
    public MediaDirectory(String path) {
        this.path = path;
        String[] parts = path.split("/");
        if (parts.length > 0) {
            name = parts[parts.length - 1];
        } else {
            name = "Unknown";
        }

        mediaList = new ArrayList<>();
    }

    /**
     * The cover is supplied here because addMedias never sets one.
     */
    public MediaDirectory(boolean isAllDir, MediaModel cover) {
        allMedia = isAllDir;
        name = "All";
        path = "/";
        mediaList = new ArrayList<>();

        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Subtracts the excluded first entry. For example, 11 models that include the placeholder
     * report 10.
     */
    public int getCount() {
        return excludeFirst ? count - 1 : count;
    }

    public void addMedia(MediaModel model) {
        // The emptiness check runs before the add, so only the first model becomes the cover.
        if (mediaList.isEmpty()) {
            cover = model;
        }
        mediaList.add(model);
        count++;
    }

    /**
     * Adds in bulk without touching the cover; the count grows by the list's full size.
     */
    public void addMedias(List<MediaModel> models) {
        mediaList.addAll(models);
        count += models.size();
    }

    public void setExcludeFirst(boolean excludeFirst) {
        this.excludeFirst = excludeFirst;
    }

    public MediaModel getCover() {
        return cover;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<MediaModel> getMediaList() {
        return mediaList;
    }

    public boolean isAllMedia() {
        return allMedia;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
