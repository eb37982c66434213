/*
 * Lays children out on a grid of equal cells. onMeasure sizes each child to one cell and stores
 * its top-left corner in its GridLayoutParams, and onLayout then places children at those stored
 * corners. Cell size comes from the screen width, spacing and maxItemWidth, adjusted by an
 * optional aspect ratio. Four children use two columns, and a single child takes a size derived
 * from singleImageWidth and singleImageHeight. Subclasses tune spacing and sizes through the
 * protected fields.
 */
package com.evsaria.android.uikit.imagegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ImageGridLayout extends ViewGroup {

    /**
     * Width divided by height; 0 or exactly 1 keeps cells square.
     */
    private double aspectRatio;// 宽度:高度

    protected int verticalSpacing = 10;// 垂直间距
    protected int horizontalSpacing = 10;// 水平间距

    protected int columnCount = 3;// 列数

    protected int maxItemWidth = 0;// 每个子项最大宽度
    protected int singleImageMaxWidth = 0;// 单图时最大宽度
    protected int sideMargin = 0;// 两边预留的间距
    protected int screenWidth = 0;// 屏幕宽度

    protected int singleImageWidth = 0;// 单图布局宽度(PX)
    protected int singleImageHeight = 0;// 单图布局高度(PX)

    public ImageGridLayout(Context context) {
        this(context, null);
    }

    public ImageGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (sideMargin < 0) {
            sideMargin = 0;
        }
        // maxItemWidth falls back to 180 px. sideMargin ends at 0 and the single-image cap at the
        // full screen width.
        if (maxItemWidth <= 0) {
            maxItemWidth = 180;
        }

        singleImageMaxWidth = screenWidth;

        sideMargin = 0;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return createLayoutParams(p);
    }

    protected GridLayoutParams createDefaultLayoutParams() {
        return new GridLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public GridLayoutParams createLayoutParams(AttributeSet attrs) {
        return new GridLayoutParams(getContext(), attrs);
    }

    protected GridLayoutParams createLayoutParams(ViewGroup.LayoutParams lp) {
        return new GridLayoutParams(lp.width, lp.height);
    }

    public static class GridLayoutParams extends LayoutParams {
        /**
         * Written during onMeasure and read in onLayout, so they hold valid values only after a
         * measure pass.
         */
        public int leftPosition, topPosition;

        public GridLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public GridLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * 设置宽高比
     */
    public void setAspectRatio(int width, int height) {
        // Stored only for non-negative values; for example, 4 and 3 give a ratio of 1.333.
        if (width >= 0 && height >= 0) {
            aspectRatio = 1.0 * width / height;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();

        // An UNSPECIFIED width measures as 0; any other mode takes the given size as-is.
        int width = (widthMode == MeasureSpec.UNSPECIFIED) ? 0 : widthSize;

        int columnCount = this.columnCount;

        //图片的宽和高
        int imageWidth = Math.min(((screenWidth - sideMargin) - 2 * horizontalSpacing) / 3,
                maxItemWidth);
        // Cell width is a third of the screen width left after the side margin and two spacings,
        // capped at maxItemWidth. For example, 1080 px with spacing 15 gives (1080-30)/3 = 350. A
        // non-square ratio then sets the height to width divided by the ratio.
        int imageHeight = imageWidth;
        if (aspectRatio > 0 && Math.abs(aspectRatio - 1.0) > 0.000001) {
            imageHeight = (int) (imageWidth / aspectRatio);
        }

        //当有4张图片时，2 x 2的方式显示
        final int childCount = getChildCount();
        if (childCount == 4) {
            columnCount = 2;
        }

        //当只有一张图时，图片显示单图宽高
        if (childCount == 1) {
            // 单图
            if (singleImageWidth > 0 && singleImageHeight > 0) {
                // 按照手机屏幕除以2以后进行等比换算并显示
                int maxWidth = Math.min(screenWidth / 2, singleImageMaxWidth);
                // With one child of known size, the longer side gets maxWidth (half the screen,
                // capped by singleImageMaxWidth). The shorter side scales with it but never drops
                // below a third of maxWidth. For example, a 1080 px screen and an 800x200 image
                // give 540 wide and max(180, 135) = 180 high.
                int minWidth = maxWidth / 3;

                if (singleImageWidth >= singleImageHeight) {
                    // 横图
                    int w = maxWidth;
                    int h = maxWidth * singleImageHeight / singleImageWidth;
                    // 高度最小为宽度的1 / 3
                    imageWidth = w;
                    imageHeight = Math.max(minWidth, h);
                } else if (singleImageWidth < singleImageHeight) {
                    // 纵图
                    int w = maxWidth * singleImageWidth / singleImageHeight;
                    int h = maxWidth;
                    // 宽度最小为高度的1 / 3
                    imageWidth = Math.max(minWidth, w);
                    imageHeight = h;
                }
            }
        }

        // Every child is measured to exactly the cell size, whatever its own layout params
        // request.
        int widthStep = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
        int heightStep = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);

        int offsetYForLine = 0;// 每行Y轴偏移量
        int positionX = paddingLeft;
        int indexInLine = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            GridLayoutParams layoutParams = (GridLayoutParams) child.getLayoutParams();

            child.measure(widthStep, heightStep);

            offsetYForLine = child.getMeasuredHeight();
            // Vertical spacing goes before the first cell of each row except the first row.
            if (!(i <= 0 || indexInLine != 0)) {
                paddingTop += verticalSpacing;
            }

            layoutParams.leftPosition = positionX;
            layoutParams.topPosition = paddingTop;

            indexInLine++;
            // A completed row moves the top down by its height and resets x. Resetting
            // offsetYForLine to 0 means only an unfinished last row is added after the loop.
            if (indexInLine >= columnCount) {
                indexInLine = 0;
                paddingTop += offsetYForLine;
                offsetYForLine = 0;
                positionX = paddingLeft;
            } else {
                positionX += horizontalSpacing + imageWidth;
            }
        }

        if (offsetYForLine > 0) {
            paddingTop += offsetYForLine;
        }

        // Size our height to fit
        int height = paddingTop;
        // UNSPECIFIED adds bottom padding to the content height, AT_MOST caps that sum at the
        // given size, and EXACTLY takes the given size.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height += getPaddingBottom();
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(heightSize, paddingTop + getPaddingBottom());
        } else {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            GridLayoutParams layoutParams = (GridLayoutParams) child.getLayoutParams();
            child.layout(layoutParams.leftPosition, layoutParams.topPosition,
                    layoutParams.leftPosition + child.getMeasuredWidth(),
                    layoutParams.topPosition + child.getMeasuredHeight());
        }
    }

    /**
     * Rejecting other params makes addView convert them through generateLayoutParams, so the casts
     * in onMeasure and onLayout hold; only width and height survive the conversion.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof GridLayoutParams;
    }
}
