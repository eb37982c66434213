/*
 * Stand-in for the media manager library: the device's media, read from Android's MediaStore
 * through the ContentResolver, and the user's current pick.
 *
 * A list id is a mask of what the list holds: 1 GIF images, 2 other images, 4 videos (3 all
 * images, 7 everything, the default list). loadMedia(id, force) queries MediaStore.Images and/or
 * MediaStore.Video on a worker thread, newest first by date_modified, keeps the list under its id
 * and tells the load listeners on the main thread (false when MediaStore cannot be read); without
 * force, a list already kept and not marked stale by refresh() is answered from memory.
 * getMediaList(id) is the kept list (empty before a load); addMedia puts one item into a kept list
 * and tells the change listeners. The selection is an ordered list; every change of it is told to
 * the selection listeners.
 */
package com.ss.android.socialbase.mediamanager;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaManager {
    private static final int LIST_GIF = 1;
    private static final int LIST_IMAGE = 2;
    private static final int LIST_VIDEO = 4;
    private static final String GIF_MIME = "image/gif";

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public interface MediaLoadListener {
        void onMediaLoaded(boolean success, List<MediaModel> mediaList);
    }

    public interface MediaChangeListener {
        void onMediaChanged(int position);
    }

    @SuppressLint("StaticFieldLeak")
    private static volatile MediaManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService loader = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "media-manager");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, List<MediaModel>> lists = new HashMap<>();
    private final Set<Integer> staleLists = new HashSet<>();
    private List<MediaModel> currentList = new ArrayList<>();
    private final List<MediaModel> selected = new ArrayList<>();
    private final List<SelectionListener> selectionListeners = new CopyOnWriteArrayList<>();
    private final List<MediaLoadListener> loadListeners = new CopyOnWriteArrayList<>();
    private final List<MediaChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    private MediaManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager(context.getApplicationContext());
                }
            }
        }
    }

    /** Null until init has run. */
    public static MediaManager getInstance() {
        return instance;
    }

    public static int getDefaultListId() {
        return LIST_GIF | LIST_IMAGE | LIST_VIDEO;
    }

    // ---- lists

    public synchronized List<MediaModel> getMediaList(int listId) {
        List<MediaModel> list = lists.get(listId);
        return list == null ? new ArrayList<MediaModel>() : new ArrayList<>(list);
    }

    /** The list the screen shows now (a folder of a kept list), as it was handed in. */
    public List<MediaModel> getMediaList() {
        return currentList;
    }

    public void setCurrentMediaList(List<MediaModel> list) {
        currentList = list == null ? new ArrayList<MediaModel>() : list;
    }

    public void loadMedia(final int listId, boolean force) {
        final List<MediaModel> kept;
        synchronized (this) {
            kept = !force && !staleLists.contains(listId) ? lists.get(listId) : null;
        }
        if (kept != null) {
            mainHandler.post(() -> notifyLoaded(true, new ArrayList<>(kept)));
            return;
        }
        loader.execute(() -> {
            final List<MediaModel> loaded = query(listId);
            mainHandler.post(() -> {
                if (loaded != null) {
                    synchronized (MediaManager.this) {
                        lists.put(listId, loaded);
                        staleLists.remove(listId);
                    }
                }
                notifyLoaded(loaded != null, loaded != null ? new ArrayList<>(loaded) : new ArrayList<MediaModel>());
            });
        });
    }

    /** A file was added behind the kept lists' back: the next load reads MediaStore again. */
    public synchronized void refresh() {
        staleLists.addAll(lists.keySet());
    }

    public void notifyMediaScanned() {
        refresh();
    }

    public void addMedia(int index, int listId, MediaModel model) {
        synchronized (this) {
            List<MediaModel> list = lists.get(listId);
            if (list == null) {
                list = new ArrayList<>();
                lists.put(listId, list);
            }
            list.add(Math.min(index, list.size()), model);
        }
        for (MediaChangeListener listener : changeListeners) {
            listener.onMediaChanged(index);
        }
    }

    // ---- selection

    public List<MediaModel> getSelectedMedia() {
        return new ArrayList<>(selected);
    }

    public List<MediaModel> getSelectedList() {
        return getSelectedMedia();
    }

    public List<MediaModel> getSelectedMedias() {
        return getSelectedMedia();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void addSelectedMedia(MediaModel model) {
        if (model != null && !selected.contains(model)) {
            selected.add(model);
            notifySelection();
        }
    }

    public void addSelected(MediaModel model) {
        addSelectedMedia(model);
    }

    public void select(MediaModel model) {
        addSelectedMedia(model);
    }

    public void selectMedia(MediaModel model) {
        addSelectedMedia(model);
    }

    public void removeSelectedMedia(MediaModel model) {
        if (selected.remove(model)) {
            notifySelection();
        }
    }

    public void clearSelectedMedia() {
        if (!selected.isEmpty()) {
            selected.clear();
            notifySelection();
        }
    }

    public void clearSelected() {
        clearSelectedMedia();
    }

    /** Drops the pick and the shown list; the kept lists stay for the next screen. */
    public void clear() {
        currentList = new ArrayList<>();
        clearSelectedMedia();
    }

    // ---- listeners

    public void addSelectionListener(SelectionListener listener) {
        if (!selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
        }
    }

    public void removeSelectionListener(SelectionListener listener) {
        selectionListeners.remove(listener);
    }

    public void registerListener(SelectionListener listener) {
        addSelectionListener(listener);
    }

    public void unregisterListener(SelectionListener listener) {
        removeSelectionListener(listener);
    }

    public void addLoadListener(MediaLoadListener listener) {
        if (!loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    public void removeLoadListener(MediaLoadListener listener) {
        loadListeners.remove(listener);
    }

    public void addMediaLoadListener(MediaLoadListener listener) {
        addLoadListener(listener);
    }

    public void removeMediaLoadListener(MediaLoadListener listener) {
        removeLoadListener(listener);
    }

    public void addChangeListener(MediaChangeListener listener) {
        if (!changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public void removeChangeListener(MediaChangeListener listener) {
        changeListeners.remove(listener);
    }

    public void addMediaChangeListener(MediaChangeListener listener) {
        addChangeListener(listener);
    }

    public void removeMediaChangeListener(MediaChangeListener listener) {
        removeChangeListener(listener);
    }

    private void notifySelection() {
        for (SelectionListener listener : selectionListeners) {
            listener.onSelectionChanged();
        }
    }

    private void notifyLoaded(boolean success, List<MediaModel> list) {
        for (MediaLoadListener listener : loadListeners) {
            listener.onMediaLoaded(success, list);
        }
    }

    // ---- MediaStore

    /** The list's media newest first, or null when MediaStore cannot be read. */
    private List<MediaModel> query(int listId) {
        List<MediaModel> result = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        try {
            int images = listId & (LIST_GIF | LIST_IMAGE);
            if (images != 0) {
                String selection = null;
                String[] args = null;
                if (images != (LIST_GIF | LIST_IMAGE)) {
                    selection = MediaStore.Images.Media.MIME_TYPE + (images == LIST_GIF ? " = ?" : " != ?");
                    args = new String[]{GIF_MIME};
                }
                if (!read(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, selection, args, result)) {
                    return null;
                }
            }
            if ((listId & LIST_VIDEO) != 0
                    && !read(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, null, null, result)) {
                return null;
            }
        } catch (RuntimeException e) {
            // no storage permission, or no media provider
            return null;
        }
        Collections.sort(result, new Comparator<MediaModel>() {
            @Override
            public int compare(MediaModel a, MediaModel b) {
                return Long.compare(b.getDate(), a.getDate());
            }
        });
        return result;
    }

    private static boolean read(ContentResolver resolver, Uri uri, boolean video, String selection,
                                String[] args, List<MediaModel> into) {
        String[] projection = video
                ? new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT};
        Cursor cursor = resolver.query(uri, projection, selection, args,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                MediaModel model = new MediaModel(cursor.getLong(0));
                String path = cursor.getString(1);
                String mime = cursor.getString(3);
                model.setFilePath(path);
                model.setThumbnail(path);
                model.setDate(cursor.getLong(2));
                model.setMimeType(mime);
                model.setFileSize(cursor.getLong(4));
                model.setWidth(cursor.getInt(5));
                model.setHeight(cursor.getInt(6));
                if (video) {
                    model.setType(1);
                    model.setDuration(cursor.getLong(7));
                } else {
                    model.setType(GIF_MIME.equals(mime) ? 2 : 0);
                }
                into.add(model);
            }
        } finally {
            cursor.close();
        }
        return true;
    }
}
