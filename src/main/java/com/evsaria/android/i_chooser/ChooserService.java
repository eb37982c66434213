/*
 * Contract for the media chooser module, bound via ServiceDeclaration. It opens pickers configured
 * either by type and count or by a ChooserParams object and returns picks through
 * ChooserResultCallback; it also queries and previews IChooserModel items and accepts a
 * MediaPreviewService through registerMediaPreview.
 */
package com.evsaria.android.i_chooser;

import android.app.Activity;
import android.content.Context;

import com.evsaria.ies.sm.service.ServiceDeclaration;

import java.util.List;

@ServiceDeclaration(className = "com.evsaria.android.m_chooser.ChooserModule", packageName = "com.evsaria.android.m_chooser")
public interface ChooserService {

    void openChooser(Activity activity, int type, int maxCount, int requestCode, ChooserResultCallback callback);

    void openChooserWithParams(Activity activity, ChooserParams params, ChooserResultCallback callback);

    void openChooserWithCrop(Activity activity, int type, int maxCount, int requestCode, ChooserResultCallback callback, boolean enableCrop);

    /**
     * Returns models directly rather than through a callback; beginTime, maxCount and includeVideo
     * are its query inputs.
     */
    List<IChooserModel> queryChooserModels(long beginTime, int maxCount, boolean includeVideo);

    void previewModels(Activity activity, List<IChooserModel> models, int current);

    void previewModel(Activity activity, IChooserModel model);

    void releaseChooser();

    void registerMediaPreview(Context context, MediaPreviewService mediaPreviewImpl);

    void clearCache();
}
