/*
 * Splits a flat media list into per-folder MediaDirectory groups and puts an aggregate "All"
 * directory in front. group() walks the copied input once. Entries with id -1 are only noted as an
 * existing "all" placeholder. Each other entry is filed under the parent folder of its file, but
 * only if that file exists. A map gives fast lookup and a pair list keeps first-seen order.
 * getDirectories returns the directories in that order, "All" first, and is empty until group()
 * has run.
 */
package com.evsaria.android.m_chooser.impl.directory;

import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.socialbase.mediamanager.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将媒体按照所在目录进行分组
 */

public class MediaDirectoryGrouper {
    private final List<Pair<MediaDirectory, String>> directoryEntries; // 存储分组结果，保持插入顺序
    private final Map<String, MediaDirectory> directoryMap; // 辅助map，加快检索速度
    private final List<MediaModel> mediaModels; // 原始数据

    /**
     * Takes a snapshot, so later changes to the caller's list don't affect grouping.
     */
    public MediaDirectoryGrouper(List<MediaModel> models) {
        directoryEntries = new ArrayList<>();
        directoryMap = new HashMap<>();

        mediaModels = new ArrayList<>();
        mediaModels.addAll(models);
    }

    public void group() {
        // Repeated calls rebuild from scratch because groupMedia clears both collections first.
        groupMedia(mediaModels);
    }

    public List<MediaDirectory> getDirectories() {
        List<MediaDirectory> directories = new ArrayList<>();
        for (Pair<MediaDirectory, String> entry : directoryEntries) {
            directories.add(entry.first);
        }
        return directories;
    }

    private void groupMedia(List<MediaModel> models) {
        if (models != null) {
            directoryMap.clear();
            directoryEntries.clear();

            boolean hasAllDir = false; // 是否存在代表全部媒体的项（id为-1）
            for (MediaModel model : models) {
                // A placeholder gets no folder; it only shifts the "All" cover and count below.
                if (model.getId() == -1) {
                    // 特殊的，代表全部
                    model.getType();
                    hasAllDir = true;
                } else {
                    // 根据实际路径
                    String parentPath = null;
                    String path = model.getFilePath();
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        // Entries with an empty path or a missing file join no folder, but they
                        // still count toward "All", which is built from the whole list.
                        if (file.exists()) {
                            parentPath = file.getParent();
                        }
                    }
                    // getParent returns null for a bare name such as "a.jpg", so such entries are
                    // skipped too.
                    if (!TextUtils.isEmpty(parentPath)) {
                        MediaDirectory directory = directoryMap.get(parentPath);
                        if (directory == null) {
                            directory = new MediaDirectory(parentPath);
                            directoryMap.put(parentPath, directory);
                            // The first time a folder is seen, it is created and its position in
                            // the ordering is recorded.
                            directoryEntries.add(new Pair(directory, parentPath));
                        }
                        directory.addMedia(model);
                    }
                }
            }

            // The cover is taken at index offset, which skips the placeholder only when it sits
            // first. [placeholder, a, b] gives offset 1, cover a and count 3 - 1 = 2. [a, b] gives
            // offset 0, cover a and count 2. A list holding only the placeholder, or an empty
            // list, produces no "All" entry.
            final int offset = hasAllDir ? 1 : 0;
            // 增加一个特殊目录：全部
            if (mediaModels != null && mediaModels.size() > offset) {
                MediaDirectory directory = new MediaDirectory(true, mediaModels.get(offset)); // 跳过代表全部的项，取真实的封面图
                directory.setExcludeFirst(hasAllDir);
                directory.addMedias(mediaModels);
                // Inserting at index 0 puts "All" ahead of every folder.
                directoryEntries.add(0, new Pair(directory, "/"));
            }
        }
    }
}
