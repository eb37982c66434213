/*
 * Implements ChooserService by starting the image and video chooser and preview activities, and by
 * reading the media list to answer recent-item queries. Each open method stores its callback in
 * the static selectCallback before it starts an activity, so only the latest caller's callback is
 * kept, and previewModels clears it. registerMediaPreview sets the MediaUtils paths and keeps the
 * preview service in initCallback. Image requests pass through mapChooseMode, while the video
 * request passes its duration limits to MediaUtils.setTimeWindow.
 */
package com.evsaria.android.m_chooser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.mediamanager.MediaModel;
import com.evsaria.android.i_chooser.ChooserParams;
import com.evsaria.android.i_chooser.ChooserResultCallback;
import com.evsaria.android.i_chooser.ChooserService;
import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.i_chooser.MediaPreviewService;
import com.evsaria.android.m_chooser.impl.image.ChooserModelImpl;
import com.evsaria.android.m_chooser.impl.image.ImageChooserActivity;
import com.evsaria.android.m_chooser.impl.image.ImagePreviewActivity;
import com.evsaria.android.m_chooser.impl.permission.PermissionHelper;
import com.evsaria.android.m_chooser.impl.video.VideoChooserActivity;
import com.evsaria.android.m_chooser.impl.video.VideoPreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class ChooserImpl implements ChooserService {

    /**
     * Latest result callback, shared by all instances because it is static; each open call
     * overwrites it and previewModels sets it to null.
     */
    public static ChooserResultCallback selectCallback;
    /**
     * Preview service from the most recent registerMediaPreview call.
     */
    public static MediaPreviewService initCallback;

    @Override
    public void registerMediaPreview(Context context, MediaPreviewService callback) {
        MediaUtils.initPaths(context);
        com.ss.android.socialbase.mediamanager.c.a(context);

        // The follow-up call with false is made only when storage permission is granted and the
        // list returned for c.h() is empty; clearCache and queryChooserModels make the same call
        // with true.
        if (PermissionHelper.hasStoragePermission(context)
                && com.ss.android.socialbase.mediamanager.c.a().a(com.ss.android.socialbase.mediamanager.c.h()).isEmpty()) {
            com.ss.android.socialbase.mediamanager.c.a().a(com.ss.android.socialbase.mediamanager.c.h(), false);
        }

        initCallback = callback;
    }

    @Override
    public void openChooserWithParams(Activity host, ChooserParams params, ChooserResultCallback callback) {
        // The callback is stored before setTimeWindow validates the durations, so it stays stored
        // even when that check throws and no activity starts.
        selectCallback = callback;
        MediaUtils.setTimeWindow(params.getMinDuration(), params.getMaxDuration());
        VideoChooserActivity.start(host, params.getTitle(), params.getSubtitle(), params.isCropEnabled());
    }

    @Override
    public void previewModel(Activity host, IChooserModel model) {
        // Width and height are read from the video file itself as index 0 and 1 of the returned
        // array, and reach the preview as extras beside the path.
        int[] size = com.evsaria.android.m_chooser.impl.media.MediaUtils.getVideoSize(model.getFilePath());
        Intent intent = new Intent(host, VideoPreviewActivity.class);
        intent.putExtra("path", model.getFilePath());
        intent.putExtra("width", size[0]);
        intent.putExtra("height", size[1]);
        host.startActivity(intent);
    }

    @Override
    public void openChooser(Activity host, int mode, int minSelect, int maxSelect, ChooserResultCallback callback) {
        selectCallback = callback;
        // Only the maximum is checked; minSelect is passed on as given, and the callback is
        // already stored when this exception is thrown.
        if (maxSelect < 1) {
            throw new IllegalArgumentException("max select count illegal!");
        }
        ImageChooserActivity.start(host, mapChooseMode(mode), minSelect, maxSelect, false);
    }

    // Maps the caller's flag bits (2 and 1) to the mode of the image chooser
    private int mapChooseMode(int supMode) {
        int mode;
        // For example, supMode 3 has both bits and gives 4, supMode 2 gives 5, supMode 1 gives 6,
        // and 0 or any value without either bit gives 2; higher bits are ignored.
        if ((supMode & 2) == 2) {
            mode = (supMode & 1) == 1
                    ? 4
                    : 5;
        } else if ((supMode & 1) == 1) {
            mode = 6;
        } else {
            mode = 2;
        }
        return mode;
    }

    @Override
    public void openChooserWithCrop(Activity host, int mode, int minSelect, int maxSelect, ChooserResultCallback callback, boolean crop) {
        selectCallback = callback;
        if (maxSelect < 1) {
            throw new IllegalArgumentException("max select count illegal!");
        }
        ImageChooserActivity.start(host, mapChooseMode(mode), minSelect, maxSelect, crop);
    }

    @Override
    public void previewModels(Activity host, List<IChooserModel> models, int target) {
        // Drops any callback left by an earlier open call before the preview starts.
        selectCallback = null;
        ImagePreviewActivity.start(host, models, target);
    }

    @Override
    public void releaseChooser() {
        ImageChooserActivity.finishIfOpen();
    }

    @Override
    public void clearCache() {
        com.ss.android.socialbase.mediamanager.c.a().a(com.ss.android.socialbase.mediamanager.c.h(), true);
    }

    @Override
    public List<IChooserModel> queryChooserModels(long min, int type, boolean includeCamera) {
        List<MediaModel> medias = com.ss.android.socialbase.mediamanager.c.a().a(type);
        List<MediaModel> validModelList = new ArrayList<>();
        long now = System.currentTimeMillis();

        // The loop stops at the first element whose age (now minus its date in seconds times 1000)
        // exceeds min or is negative, and elements after it are never checked. For example, with
        // now 100000 and a date of 90 the age is 10000: kept when min is 20000, ending the loop
        // when min is 5000.
        for (int index = 0; index < medias.size(); index++) {
            MediaModel element = medias.get(index);
            long model = now - element.getDate() * 1000L;
            if (model > min || model < 0) {
                break;
            }

            validModelList.add(element);
        }
        // After reading, the same call as clearCache is made with true, and then the kept
        // MediaModels are wrapped as IChooserModels.
        com.ss.android.socialbase.mediamanager.c.a().a(com.ss.android.socialbase.mediamanager.c.h(), true);
        return ChooserModelImpl.wrapper(validModelList);
    }
}
