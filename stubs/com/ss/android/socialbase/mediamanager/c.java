/*
 * Stand-in for the media manager library's short-named entry (MediaManager): a(context) inits,
 * a() is the manager, h() the default list id; on the manager a(id) is the cached list,
 * a(id, force) loads it and c() marks the lists stale.
 */
package com.ss.android.socialbase.mediamanager;

import android.content.Context;

import java.util.List;

public class c {
    private final MediaManager manager;

    private c(MediaManager manager) {
        this.manager = manager;
    }

    public static void a(Context context) {
        MediaManager.init(context);
    }

    public static c a() {
        return new c(MediaManager.getInstance());
    }

    public static int h() {
        return MediaManager.getDefaultListId();
    }

    public List<MediaModel> a(int listId) {
        return manager.getMediaList(listId);
    }

    public void a(int listId, boolean force) {
        manager.loadMedia(listId, force);
    }

    public void c() {
        manager.refresh();
    }
}
