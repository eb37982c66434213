/*
 * Adapts a MediaModel to IChooserModel by forwarding each getter to the wrapped model. For models
 * of type 1, width and height are read once at construction through MediaUtils.getVideoSize and
 * returned in place of the model's own values. Other types report the model's dimensions directly.
 */
package com.evsaria.android.m_chooser.impl.image;

import com.ss.android.socialbase.mediamanager.MediaModel;
import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.m_chooser.impl.media.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooserModelImpl implements IChooserModel {

    private static final long serialVersionUID = 1L;

    /**
     * Creates one wrapper per model, in the same order. Each type-1 model triggers a size read
     * here, so the cost grows with the number of such entries.
     */
    public static List<IChooserModel> wrapper(List<MediaModel> models) {
        List<IChooserModel> impls = new ArrayList<>();
        for (MediaModel model : models) {
            impls.add(new ChooserModelImpl(model));
        }
        return impls;
    }

    /**
     * Public so callers can unwrap back to MediaModel, as the preview chooser does with a cast.
     */
    public final MediaModel model;

    private int mWidth;
    private int mHeight;

    public ChooserModelImpl(MediaModel model) {
        this.model = model;
        if (this.model.getType() == 1) {
            // sizes[0] is used as the width and sizes[1] as the height.
            int[] sizes = MediaUtils.getVideoSize(this.model.getFilePath()); // 前处理，在初始化的时候获取
            mWidth = sizes[0];
            mHeight = sizes[1];
        }
    }

    @Override
    public String getFilePath() {
        return model.getFilePath();
    }

    @Override
    public int getType() {
        return model.getType();
    }

    @Override
    public long getId() {
        return model.getId();
    }

    @Override
    public long getDate() {
        return model.getDate();
    }

    @Override
    public long getDuration() {
        return model.getDuration();
    }

    @Override
    public long getFileSize() {
        return model.getFileSize();
    }

    @Override
    public String getMimeType() {
        return model.getMimeType();
    }

    @Override
    public String getThumbnail() {
        return model.getThumbnail();
    }

    @Override
    public int getWidth() {
        // The type is checked on every call, so the cached size is used only for type 1.
        return model.getType() == 1 ? mWidth : model.getWidth();
    }

    @Override
    public int getHeight() {
        return model.getType() == 1 ? mHeight : model.getHeight();
    }
}
