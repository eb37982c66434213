/*
 * Binds one grid cell to a MediaModel, showing the thumbnail, GIF and duration badges, a selection
 * number, and a shade over items that cannot be chosen now. The camera entry, marked by id -1,
 * shows only the camera icon and gets no click handler. setItemSize must run before bind, because
 * the decode size and the crop in CutLongImagePostprocessor both use the stored width. Taps on the
 * selection area go to the SelectionListener given at construction. isSelectable reads the
 * selected count from the MediaManager singleton.
 */
package com.evsaria.android.m_chooser.impl;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.ss.android.socialbase.mediamanager.MediaManager;
import com.ss.android.socialbase.mediamanager.MediaModel;
import com.evsaria.android.m_chooser.R;
import com.evsaria.android.m_chooser.impl.media.MediaUtils;
import com.evsaria.common.utility.io.FileUtils;

import java.io.File;
import java.util.Locale;

public class MediaItemViewHolder {
    private long minDurationMs = 3000;
    private long maxDurationMs = 5 * 60000;
    private SimpleDraweeView thumbnailView;
    private ImageView gifIndicator;
    private TextView  selectedIndicator;
    private int maxCount;
    private View selectedWrapper;
    private ImageView cameraIcon;
    private TextView durationView;
    private View shadowView;
    private int width;
    /**
     * Holds the GL texture limit passed in by the adapter; the crop uses it as the size threshold,
     * not as the target.
     */
    private final int cutSize;
    private View singleSelectedMask;
    private final SelectionListener listener;

    public MediaItemViewHolder(View view, int max, long minDuration, long maxDuration, int maxTextureSize, SelectionListener listener) {
        thumbnailView = (SimpleDraweeView) view.findViewById(R.id.chooser_sdv_media_adapter_media_view);
        gifIndicator = (ImageView) view.findViewById(R.id.chooser_iv_gif_indicator);
        selectedWrapper = view.findViewById(R.id.chooser_v_media_selected_wrapper);
        selectedIndicator = (TextView) view.findViewById(R.id.chooser_tv_media_selected_indicator);
        cameraIcon = (ImageView) view.findViewById(R.id.chooser_iv_open_camera);
        durationView = (TextView) view.findViewById(R.id.chooser_tv_video_duration);
        shadowView = view.findViewById(R.id.chooser_v_shadow_view);
        singleSelectedMask = view.findViewById(R.id.chooser_v_single_selected_mask);

        this.maxCount = max;
        this.minDurationMs = minDuration;
        this.maxDurationMs = maxDuration;
        this.cutSize = maxTextureSize;
        this.listener = listener;
    }

    /**
     * Layout params are changed in place; when the view has none, only the stored width changes.
     */
    public void setItemSize(int size) {
        ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = size;
            layoutParams.height = size;
        }
        this.width = size;
    }

    public void bind(int selectType, final MediaModel media, int selectedIndex) {
        // Select type 1 shows the numbered indicator; type 0 relies on the full-cell mask set at
        // the end of bind.
        selectedIndicator.setVisibility(selectType == 1 ? View.VISIBLE : View.GONE);
        boolean isSelectable = isSelectable(selectType, media, selectedIndex >= 0);
        shadowView.setVisibility(isSelectable ? View.INVISIBLE : View.VISIBLE);
        if (media.getId() == -1) {
            // 打开摄像头
            thumbnailView.setImageBitmap(null);
            gifIndicator.setVisibility(View.INVISIBLE);
            durationView.setVisibility(View.INVISIBLE);
            cameraIcon.setVisibility(View.VISIBLE);

            selectedIndicator.setVisibility(View.INVISIBLE);
            selectedWrapper.setOnClickListener(null);
            selectedWrapper.setVisibility(View.GONE);
            singleSelectedMask.setVisibility(View.GONE);
        } else {
            cameraIcon.setVisibility(View.INVISIBLE);
            // A type 0 file with GIF content is rewritten to type 2 on the model itself, so later
            // binds see type 2 and skip the file check.
            if (media.getType() == 0 && FileUtils.isGif(new File(media.getFilePath()))) {
                media.setType(2);
            }

            gifIndicator.setVisibility(media.getType() == 2 ? View.VISIBLE : View.INVISIBLE);
            // Type 1 items carry a duration, which is shown here, and get no placeholder while the
            // frame loads.
            if (media.getType() == 1) {
                long secondDuration = MediaUtils.toSeconds(media.getDuration());
                durationView.setText(formatDuration(secondDuration));
                durationView.setVisibility(View.VISIBLE);
                thumbnailView.getHierarchy().setPlaceholderImage((Drawable) null);
            } else {
                durationView.setVisibility(View.INVISIBLE);
                thumbnailView.getHierarchy().setPlaceholderImage(R.drawable.ic_local_image_loading);
            }

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(media.getFilePath())))
                    .setResizeOptions(new ResizeOptions(width, width))
                    .setPostprocessor(new CutLongImagePostprocessor(cutSize, width, media.getFilePath()))
                    .build();
            // Passing the old controller lets Fresco reuse it for a recycled cell.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(thumbnailView.getController())
                    .setImageRequest(imageRequest)
                    .build();
            thumbnailView.setController(controller);

            selectedWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMediaSelected(media);
                }
            });
            selectedWrapper.setVisibility(selectType == 1 ? View.VISIBLE : View.GONE);
            selectedIndicator.setSelected(selectedIndex >= 0);
            selectedIndicator.setText(selectedIndex >= 0 ? String.valueOf(selectedIndex + 1) : "");
            // The mask covers the cell only in select type 0, when this item is first in the
            // selection.
            singleSelectedMask.setVisibility(selectType == 0 && selectedIndex == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * In select type 0, the camera entry and every non-type-1 item are selectable. A type 1 item
     * needs its whole seconds times 1000 to fall inside the range: 2999 ms becomes 2000 and fails
     * a 3000 minimum, while 300999 ms becomes 300000 and passes a 300000 maximum. In other types,
     * an unselected item is blocked once the selected count reaches maxCount, while a selected one
     * stays selectable.
     */
    private boolean isSelectable(int selectType, MediaModel media, boolean isSelected) {
        if (selectType == 0) {
            if (media.getId() == -1) {
                return true;
            }
            if (media.getType() == 1) {
                long duration = MediaUtils.toSeconds(media.getDuration());
                if (duration * 1000L < minDurationMs || duration * 1000L > maxDurationMs) {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            if (!isSelected && MediaManager.getInstance().getSelectedCount() >= maxCount) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Splits the value into hours, minutes and seconds. For example, 3725 gives h=1, m=2, s=5 and
     * uses the hour pattern, while 45 falls to the last pattern and gives "0:45".
     */
    private String formatDuration(long seconds) {
        int s = (int) (seconds % 60);
        int m = (int) (seconds / 60);
        int h = m / 60;
        m %= 60;
        if (h != 0) {
            return String.format(Locale.CHINA, "%2d:%02d:%02d", h, m, s);
        } else if (m != 0) {
            return String.format(Locale.CHINA, "%2d:%02d", m, s);
        } else {
            return String.format(Locale.CHINA, "%01d:%02d", m, s);
        }
    }

    /**
     * Crops from the top-left corner: each side at or above limitSize is cut to cutSize, and
     * smaller sides are kept. With a limit of 4096 and a cut of 300, a 1080x5000 bitmap becomes
     * 1080x300.
     */
    private static class CutLongImagePostprocessor implements Postprocessor {
        private final int cutSize;
        private final int limitSize;
        private final String filePath;

        /**
         * Argument order differs from field order: the first argument is the limit, the second the
         * cut size.
         */
        public CutLongImagePostprocessor(int limit, int cut, String file) {
            this.cutSize = cut;
            this.limitSize = limit;
            this.filePath = file;
        }

        @Override
        public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            return CloseableReference.of(Bitmap.createBitmap(sourceBitmap, 0, 0, 
                (width >= limitSize ? cutSize : width), 
                (height >= limitSize ? cutSize : height)), 
                SimpleBitmapReleaser.getInstance());
        }

        @Override
        public String getName() {
            return "cut_long_image_processor";
        }

        @Override
        public CacheKey getPostprocessorCacheKey() {
            // Results are keyed by path and cut size, so a different cell width gets a separate
            // cached entry.
            return new SimpleCacheKey(filePath + "_" + cutSize);
        }

    }

    /**
     * Implemented by the adapter, and called with the bound model when its selection area is
     * tapped.
     */
    interface SelectionListener {
        void onMediaSelected(MediaModel media);
    }
}
