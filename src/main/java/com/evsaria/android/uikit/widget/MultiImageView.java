/*
 * Lays out images in a non-scrolling six-column grid whose rows hold one, two or three images,
 * depending on how many are shown. setImages installs a span lookup and hands both lists to the
 * adapter. The adapter sizes each cell from the measured width, loads it through Fresco, and marks
 * GIFs, long or wide images and the count of images left out. A GIF playback controller owned by
 * the adapter is paused, resumed or stopped as window visibility and attachment change. The view
 * also shrinks a RoundChildFrameLayout's rounded rect to the image area.
 */
package com.evsaria.android.uikit.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.ss.android.image.ImageInfo;
import com.evsaria.android.uikit.R;
import com.evsaria.android.uikit.base.PlaceholderHelper;
import com.evsaria.android.uikit.image.ControllerBuilder;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.uikit.image.ImageRequestOptions;
import com.evsaria.common.utility.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultiImageView extends RecyclerView implements RoundChildFrameLayout.HitRectAdjuster {

    private static final String TAG = MultiImageView.class.getSimpleName();
    private ImageAdapter adapter;
    private ItemGridLayoutManager layoutManager;
    private int maxWidth;
    private int screenWidth;
    private int screenHeight;
    /**
     * getItemCount reads this live, but the span lookup captures the capped count only when
     * setImages runs, so set it before that call.
     */
    private int maxShowCount = Integer.MAX_VALUE;
    /**
     * Gap between neighbouring images in pixels; each item gets half of it on every side.
     */
    private int margin;
    private ItemCountLookup itemCountLookup;
    private ItemSizeLookup itemSizeLookup;
    private boolean autoPlay = true;
    private OnItemViewClickListener clickListener;

    public MultiImageView(Context context) {
        this(context, null);
    }


    public MultiImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public MultiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(false);
        setFocusable(false);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        maxWidth = screenWidth;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        margin = getResources().getDimensionPixelSize(R.dimen.multi_image_default_item_margin);

        // Six columns divide evenly into one, two or three images per row.
        layoutManager = new ItemGridLayoutManager(context, 6);
        setLayoutManager(layoutManager);

        adapter = new ImageAdapter(this);
        setAdapter(adapter);
        addItemDecoration(new ItemOffsetDecoration());
    }

    public void setMaxShowCount(int maxShowCount) {
        this.maxShowCount = maxShowCount;
    }

    public void setImages(List<ImageInfo> showImages, List<ImageInfo> sourceImages) {
        // Both lists must be non-null, non-empty and the same size, since bindHolder reads the
        // source list at each shown position. Otherwise the call is ignored and the current images
        // stay.
        if (showImages == null || sourceImages == null || showImages.isEmpty() || showImages.size() != sourceImages.size()) {
            return;
        }
        // finalSpanCount holds the number of shown images: the list size capped by maxShowCount.
        final int finalSpanCount = Math.min(maxShowCount, showImages.size());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An item spans 6 divided by its row's image count. With five images, positions 0
                // and 1 span 3 columns each and positions 2 to 4 span 2 each. A custom lookup must
                // return a positive count.
                int itemCount = getSpanCount(finalSpanCount, position);
                return 6 / itemCount;
            }
        });
        adapter.setImages(showImages, sourceImages);
    }

    private void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getMargin() {
        return margin;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * 将区域收缩到实际显示图片的范围
     */
    @Override
    public void adjustHitRect(Rect outRect) {
        int count = adapter.getItemCount();
        if (count == 0) {
            return;
        }
        // This is the same width bindHolder divides: the measured width capped by maxWidth, minus
        // horizontal padding.
        int maxWidth = Math.min(this.maxWidth, getMeasuredWidth()) - getPaddingStart() - getPaddingEnd();
        // itemCount is the first row's image count. With four images and 900px, that is two 450px
        // cells, 900px of content, and never more cells than images.
        int itemCount = getSpanCount(count, 0);
        int itemWidth = maxWidth / itemCount;

        int contentWidth = itemWidth * Math.min(itemCount, count);

        // Left and right are inset by half the margin, matching the half-margin offsets each item
        // gets, so the rect hugs the drawn images; top and bottom likewise.
        outRect.left += margin / 2;
        outRect.right = outRect.left + contentWidth - margin;

        outRect.top += margin / 2;
        outRect.bottom -= margin / 2;
    }

    public void setOnItemViewClickListener(OnItemViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 调整每行显示的item数量
     *
     * @param itemCountLookup null表示使用默认设定
     */
    public void setItemCountPerColLookup(ItemCountLookup itemCountLookup) {
        this.itemCountLookup = itemCountLookup;
    }

    /**
     * Returns how many images share the row holding position. By default, 1 gives 1 and 2 or 4
     * give 2. With 5 or 8, the first row holds two and later rows three. With 7, the first image
     * sits alone and the rest go three per row. Any other count uses three.
     */
    private int getSpanCount(int itemCount, int position) {
        if (itemCountLookup != null) {
            return itemCountLookup.getItemCountPerCol(itemCount, position);
        }
        switch (itemCount) {
            case 1:
                return 1;
            case 2:
            case 4:
                return 2;
            case 5:
            case 8:
                return position <= 1 ? 2 : 3;
            case 7:
                return position == 0 ? 1 : 3;
            default:
                return 3;
        }
    }

    /**
     * 调整每个item大小规则
     *
     * @param itemSizeLookup null表示使用默认设定
     */
    public void setItemSizeLookup(ItemSizeLookup itemSizeLookup) {
        this.itemSizeLookup = itemSizeLookup;
    }

    /**
     * Edits size, {width, height}, in place after bindHolder fills in the aspect-ratio height. By
     * default a single image taller than square becomes a square (300x600 becomes 300x300), while
     * a wider one keeps its ratio. The lone first image of seven becomes a banner at 0.49 of its
     * width, and all others are square.
     */
    private void adjustItemSize(int itemCount, int position, int[] size) {
        if (itemSizeLookup != null) {
            itemSizeLookup.applyItemSize(itemCount, position, size);
        } else {
            int w = size[0];
            int h = size[1];
            if (itemCount == 1) {
                if (w > 0 && h * 1f / w > 1f) {
                    h = w;
                }
            } else if (itemCount == 7 && position == 0) {
                h = (int) (w * 0.49f);
            } else {
                h = w;
            }
            size[0] = w;
            size[1] = h;
        }
    }

    public GifPlayController getGifPlayController() {
        return adapter.gifPlayController;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A down in the gaps between items is not consumed, so the touch reaches the parent.
        if (e.getAction() == MotionEvent.ACTION_DOWN && findChildViewUnder(e.getX(), e.getY()) == null) {
            return false;
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        GifPlayController controller = getGifPlayController();
        // Pauses GIF playback while the window is hidden and resumes paused playback when it shows
        // again; stopped playback stays stopped.
        if (visibility != VISIBLE && controller.isPlaying()) {
            controller.pause();
        } else if (visibility == VISIBLE && controller.isPaused()) {
            controller.play();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GifPlayController controller = getGifPlayController();
        // Playback stopped on detach starts again when the view is attached with autoPlay on; the
        // bound image listeners keep the current items, so they are not reset.
        if (autoPlay && controller.size() > 0 && controller.isStopped()) {
            controller.play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getGifPlayController().stop();
    }

    /**
     * Holds the image, the long or wide label, the GIF badge and the hidden-count label; passed to
     * OnItemViewClickListener on click.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView image;
        private TextView label;
        private View gifIcon;
        private TextView moreLabel;

        private ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sd_image_item_image);
            label = itemView.findViewById(R.id.tv_image_item_label);
            gifIcon = itemView.findViewById(R.id.tv_image_item_label_gif);
            moreLabel = itemView.findViewById(R.id.tv_image_item_more);
        }
    }

    private static class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Half the margin on every side puts a full margin between neighbours and half a
            // margin at the outer edges. bindHolder subtracts one margin from each cell width to
            // make room.
            int margin = ((MultiImageView) parent).margin / 2;
            outRect.set(margin, margin, margin, margin);
        }
    }

    private static class ItemGridLayoutManager extends GridLayoutManager {

        private ItemGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        /**
         * Scrolling is off both ways; together with disabled nested scrolling, the grid never
         * scrolls itself.
         */
        @Override
        public boolean canScrollVertically() {
            return false;
        }

        @Override
        public boolean canScrollHorizontally() {
            return false;
        }
    }

    private static class ImageAdapter extends RecyclerView.Adapter {

        private List<ImageInfo> images = new ArrayList<>();
        private List<ImageInfo> sourceImages = new ArrayList<>();
        private MultiImageView view;
        private GifPlayController gifPlayController = new GifPlayController();
        /**
         * Holders bound before the view had a usable width, kept with their positions until the
         * pre-draw listener rebinds them.
         */
        private final List<Pair<ImageViewHolder, Integer>> pendingBinds = new ArrayList<>();

        private ImageAdapter(MultiImageView view) {
            this.view = view;
            gifPlayController.setFrameListener(new GifPlayController.PlaybackListener() {
                @Override
                public void onFrame(boolean playing, String key, int index) {
                    // The callback's index is used as an adapter position; positions without a
                    // laid-out child are skipped.
                    View child = ImageAdapter.this.view.getLayoutManager().findViewByPosition(index);
                    if (child != null) {
                        ImageViewHolder holder = (ImageViewHolder) ImageAdapter.this.view.getChildViewHolder(child);
                        // The GIF badge is hidden while the playing flag is set, or when the
                        // controller can play, is playing and holds exactly one entry; otherwise
                        // it shows.
                        boolean hidden = playing
                                || ImageAdapter.this.gifPlayController.canPlay()
                                && ImageAdapter.this.gifPlayController.isPlaying()
                                && ImageAdapter.this.gifPlayController.size() == 1;
                        holder.gifIcon.setVisibility(hidden ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ImageViewHolder) holder, position);
        }

        public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_image_item, parent, false);
            return new ImageViewHolder(v);
        }

        public void bindHolder(final ImageViewHolder holder, final int position) {
            // Before measurement this width is zero or less, so the bind is queued and redone from
            // the pre-draw listener set in setImages.
            int maxWidth = this.view.getMeasuredWidth();
            maxWidth = Math.min(this.view.maxWidth, maxWidth) - this.view.getPaddingStart() - this.view.getPaddingEnd();
            if (maxWidth <= 0) {
                pendingBinds.add(new Pair<>(holder, position));
                Logger.e(TAG, "position:" + position + " got invalid maxWidth:" + maxWidth);
                return;
            }

            int itemCount = getItemCount();
            int spanCount = this.view.getSpanCount(itemCount, position);
            if (spanCount <= 0) {
                Logger.e(TAG, "position:" + position + " got invalid item count:" + spanCount);
                return;
            }

            ImageInfo imageInfo = images.get(position);
            int w = imageInfo.mWidth;
            int h = imageInfo.mHeight;

            // Each cell gets its row's share minus one margin. 900px, three per row and a 12px
            // margin give 288px, which fills 300px with the two 6px offsets. Height follows the
            // image ratio: a 1000x500 image gets 144, and an unknown size gets a square.
            int itemW = maxWidth / spanCount - view.margin;
            int itemH = w > 0 && h > 0 ? (int) ((float) h / w * itemW) : itemW;
            int[] size = new int[]{itemW, itemH};
            this.view.adjustItemSize(itemCount, position, size);
            itemW = size[0];
            itemH = size[1];
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Params are set only when missing or changed, so a rebind with equal sizes requests
            // no new layout.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(itemW, itemH);
                holder.itemView.setLayoutParams(layoutParams);
            } else if (layoutParams.width != itemW || layoutParams.height != itemH) {
                layoutParams.width = itemW;
                layoutParams.height = itemH;
                holder.itemView.setLayoutParams(layoutParams);
            }

            PlaceholderHelper.INSTANCE.setRandomPlaceholderColor(holder.image);

            ImageRequestOptions options = null;
            // Fresco decodes to the cell size only when both sides are positive; otherwise no
            // resize options are passed.
            if (itemW > 0 && itemH > 0) {
                options = ImageRequestOptions.create().setResizeOptions(new ResizeOptions(itemW, itemH));
            }
            if (imageInfo.mIsGif) {
                ControllerBuilder builder = ControllerBuilder.create();
                // GIF items get a listener tying this position to the shared playback controller.
                builder.setDraweeListener(new GifPlayController.GifDraweeListener(position, gifPlayController));
                FrescoHelper.display(holder.image, images.get(position), options, builder);
            } else {
                FrescoHelper.display(holder.image, images.get(position), options, null);
            }
            // The last shown cell counts the images cut off by maxShowCount: twelve images with a
            // cap of nine show +3 on the ninth.
            boolean showMoreLabel = images.size() > itemCount && position == itemCount - 1;
            if (showMoreLabel) {
                holder.moreLabel.setText(String.format(Locale.getDefault(), "+%d", images.size() - itemCount));
                holder.moreLabel.setVisibility(View.VISIBLE);
            } else {
                holder.moreLabel.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (ImageAdapter.this.view.clickListener != null) {
                        ImageAdapter.this.view.clickListener.onItemClick(holder);
                    }
                }
            });
            holder.gifIcon.setVisibility(imageInfo.mIsGif ? View.VISIBLE : View.GONE);
            ImageInfo sourceImage = sourceImages.get(position);
            // These labels use the source image's size, not the shown one. 300x1000 is long (ratio
            // above 3) and 1000x300 is wide; a zero side skips that test.
            boolean longImage = sourceImage.mWidth > 0 && sourceImage.mHeight * 1f / sourceImage.mWidth >= 3f;
            boolean wideImage = sourceImage.mHeight > 0 && sourceImage.mWidth * 1f / sourceImage.mHeight >= 3f;
            if (longImage) {
                holder.label.setText(R.string.multi_image_item_image_type_long);
                holder.label.setVisibility(View.VISIBLE);
            } else if (wideImage) {
                holder.label.setText(R.string.multi_image_item_image_type_wide);
                holder.label.setVisibility(View.VISIBLE);
            } else {
                holder.label.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return Math.min(this.view.maxShowCount, images.size());
        }

        void setImages(List<ImageInfo> showImages, List<ImageInfo> sourceImages) {
            // Queued binds refer to the old list, so they are dropped before the new lists are
            // copied in.
            pendingBinds.clear();
            images.clear();
            images.addAll(showImages);
            this.sourceImages.clear();
            this.sourceImages.addAll(sourceImages);
            // The controller is reset with the new images and then played or stopped per autoPlay,
            // before any item rebinds.
            this.gifPlayController.reset(images);
            if (view.autoPlay) {
                gifPlayController.play();
            } else {
                gifPlayController.stop();
            }
            // Until the view is measured, a pre-draw listener waits for a positive width, removes
            // itself and rebinds the queued holders. The queue is copied and cleared first, so
            // holders queued again during the loop land in a fresh list. Returning true lets
            // drawing go ahead.
            if (view.getMeasuredWidth() <= 0) {
                view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (view.getMeasuredWidth() > 0) {
                            view.getViewTreeObserver().removeOnPreDrawListener(this);
                            List<Pair<ImageViewHolder, Integer>> pendingHolders = new ArrayList<>(pendingBinds);
                            pendingBinds.clear();
                            if (!pendingHolders.isEmpty()) {
                                for (Pair<ImageViewHolder, Integer> item : pendingHolders) {
                                    bindHolder(item.first, item.second);
                                }
                            }
                        }
                        return true;
                    }
                });
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns how many images share the row containing position out of totalItemCount shown;
     * drives span sizes, cell widths and the hit rect.
     */
    public interface ItemCountLookup {
        int getItemCountPerCol(int totalItemCount, int position);
    }

    public interface OnItemViewClickListener {
        void onItemClick(ImageViewHolder holder);
    }

    /**
     * Receives {width, height} as bindHolder computed them and overwrites them in place, replacing
     * the default sizing entirely.
     */
    public interface ItemSizeLookup {
        void applyItemSize(int totalItemCount, int position, int[] size);
    }

}
