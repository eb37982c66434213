/*
 * Fills the grid with one inflated item view per ImageInfo, reusing item views inflated on earlier
 * calls. Each item is bound through a binder that keeps the fixed cell size. setImages picks the
 * large list over the middle list, sets the aspect ratio from the image area, rebuilds the
 * children, and reports taps by position to the registered OnItemClickListener. Cell width is the
 * screen width split into three columns with equal spacing, set at construction and changeable
 * through updateGridWidth.
 */
package com.evsaria.android.uikit.imagegrid;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.image.ImageInfo;
import com.evsaria.android.uikit.R;
import com.evsaria.common.utility.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图布局
 */
public class MultiImageGrid extends ImageGridLayout {

    public interface OnItemClickListener {
        void onItemClick(final int position);
    }

    private final List<ImageInfo> imageInfos = new ArrayList<>();

    private int itemWidth;// 每个子项宽度

    /**
     * Item views inflated so far, kept across calls; index i is reused for image i and the list
     * only grows.
     */
    private final ArrayList<View> itemViews = new ArrayList<>();

    private OnItemClickListener itemClickListener;

    public MultiImageGrid(Context context) {
        this(context, null);
    }

    public MultiImageGrid(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiImageGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGridSize();
    }

    /**
     * 初始化宫格大小
     */
    private void initGridSize() {
        // Spacing becomes 5 dp both ways and the item width a third of what remains after two
        // spacings; 1080 px with 15 px spacing gives (1080-30)/3 = 350. maxItemWidth takes the
        // same value so the parent's cell width matches itemWidth.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        columnCount = 3;
        int width = screenWidth - sideMargin;
        verticalSpacing = (int) UIUtils.dip2Px(getContext(), 5f);
        horizontalSpacing = verticalSpacing;
        itemWidth = (int) (1.0 * (width - (columnCount - 1) * horizontalSpacing)
                / columnCount);
        maxItemWidth = itemWidth;
    }

    public void updateGridWidth(int screenWidth, int spacing) {
        this.screenWidth = screenWidth;
        int width = this.screenWidth - sideMargin;
        // A spacing of 0 or less keeps the current spacing; the width is recomputed the same way
        // as at construction.
        if (spacing > 0) {
            verticalSpacing = spacing;
            horizontalSpacing = spacing;
        }
        itemWidth = (int) ((width - (columnCount - 1) * horizontalSpacing)
                / 3.0);
        maxItemWidth = itemWidth;
    }

    public void setMultiImageItemOnClickListener(
            OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置显示图片
     */
    public void setImages(List<ImageInfo> middleImageList,
                          List<ImageInfo> largeImageList, ColorFilter imageColorFilter,
                          final int imageAreaWidth, final int imageAreaHeight, final int requestLevel) {
        // A null middle list leaves the current children untouched. That list is otherwise shown
        // only when the large list is null.
        if (middleImageList == null) {
            return;
        }
        setAspectRatio(imageAreaWidth, imageAreaHeight);
        imageInfos.clear();
        imageInfos.addAll(largeImageList != null ? largeImageList : middleImageList);
        // Children must be detached before views from itemViews are added again below, since a
        // view with a parent cannot be added.
        removeAllViews();
        // Item height follows the image area's ratio; an item width of 350 with a 4:3 area gives
        // (int) 262.5 = 262.
        int itemHeight = (int) (1.0 * itemWidth * imageAreaHeight / imageAreaWidth);
        int size = imageInfos.size();
        int viewSize = itemViews.size();
        for (int i = 0; i < size; i++) {
            final int position = i;
            View itemView;
            ItemViewHolder viewHolder = null;
            if (i < viewSize) {
                itemView = itemViews.get(i);
                // A reused view carries its holder in a tag; a view without one is still added but
                // left unbound.
                viewHolder = (ItemViewHolder) itemView.getTag(R.id.tag_view_holder);
            } else {
                itemView = View.inflate(getContext(), R.layout.item_square_grid_image, null);
                viewHolder = new ItemViewHolder((SimpleDraweeView) itemView.findViewById(R.id.new_image_view),
                        itemView.findViewById(R.id.btn_play),
                        itemView.findViewById(R.id.btn_long));
                itemView.setTag(R.id.tag_view_holder, viewHolder);
                itemViews.add(itemView);
            }

            if (viewHolder != null) {
                GridLayoutParams layoutParams = (GridLayoutParams) itemView.getLayoutParams();
                if (layoutParams == null) {
                    // Freshly inflated views have no parent params, so new GridLayoutParams are
                    // made here.
                    layoutParams =
                            createLayoutParams(new LayoutParams(itemWidth, itemHeight));
                } else {
                    layoutParams.width = itemWidth;
                    layoutParams.height = itemHeight;
                }
                itemView.setLayoutParams(layoutParams);

                final ImageInfo largeImage = imageInfos.get(i);
                View.OnClickListener onClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                };

                viewHolder.image.setColorFilter(imageColorFilter);

                MultiImageItemBinder binder = new MultiImageItemBinder(getContext(), viewHolder.image);
                // Image and raw image are the same object, so the binder's choice always resolves
                // to largeImage.
                binder.bindImage(largeImage, false, largeImage, itemWidth, itemHeight, null, onClickListener, requestLevel);

                //init view
                if (largeImageList != null) {
                    // These indexes into largeImageList line up with imageInfos because the large
                    // list is the one shown whenever it is non-null. Play shows for GIFs;
                    // long-press shows for images at least three times taller than wide, but only
                    // while play is hidden.
                    ImageInfo curImage = largeImageList.get(i);
                    viewHolder.playButton.setVisibility((curImage.mIsGif) ? View.VISIBLE : View.GONE);
                    viewHolder.longPressButton.setVisibility((1.0 * curImage.mHeight / curImage.mWidth >= 3 && viewHolder.playButton.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
                } else {
                    viewHolder.playButton.setVisibility(View.GONE);
                    viewHolder.longPressButton.setVisibility(View.INVISIBLE);
                }
            }
            addView(itemView);
        }
    }

    /**
     * Applies the given cell size unchanged, skipping the base class's two-thirds single-image
     * sizing. It requires the view to already have layout params.
     */
    private static class MultiImageItemBinder extends ImageGridItemBinder {

        public MultiImageItemBinder(Context context, SimpleDraweeView imageView) {
            super(context, imageView);
        }

        @Override
        protected LayoutParams computeLayoutParams(ImageInfo imageInfo, boolean manuallyReload, int width, int height, ImageInfo resolvedImage) {
            LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
            return layoutParams;
        }
    }

    private static class ItemViewHolder {
        SimpleDraweeView image;
        View playButton;
        View longPressButton;

        public ItemViewHolder(SimpleDraweeView image, View playButton, View longPressButton) {
            this.image = image;
            this.playButton = playButton;
            this.longPressButton = longPressButton;
        }
    }

}
