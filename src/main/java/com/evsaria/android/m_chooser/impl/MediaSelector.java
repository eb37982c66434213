/*
 * Toggles a model in the MediaManager selection, enforcing a count limit with a toast.
 */
package com.evsaria.android.m_chooser.impl;

import android.content.Context;

import com.ss.android.socialbase.mediamanager.MediaManager;
import com.ss.android.socialbase.mediamanager.MediaModel;
import com.evsaria.android.m_chooser.R;
import com.evsaria.android.uikit.base.ToastUtils;

public class MediaSelector {

    /**
     * Returns false after removing and true after adding. At the limit, for example 9 of 9 chosen,
     * it shows the toast, adds nothing and still returns true.
     */
    public static boolean toggleSelection(Context context, MediaModel media, int maxSelectCount) {
        boolean result = true;
        MediaManager mediaManager = MediaManager.getInstance();
        if (mediaManager.getSelectedMedia().contains(media)) {
            mediaManager.removeSelectedMedia(media);
            result = false;
        } else {
            if(mediaManager.getSelectedCount() >= maxSelectCount - 1) {
            }
            if (mediaManager.getSelectedCount() >= maxSelectCount) {
                ToastUtils.showText(context, context.getString(R.string.chooser_select_limit_error, maxSelectCount));
                return true;
            }
            mediaManager.addSelectedMedia(media);
        }
        return result;
    }
}
