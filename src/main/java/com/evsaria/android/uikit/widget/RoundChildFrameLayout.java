/*
 * Rounds the corners of the first visible child. After each layout it builds a rounded-rectangle
 * path from that child's bounds, narrowed by a HitRectAdjuster child and by four margins. When
 * drawing, it either clips children to the path (type 1) or draws them normally and fills
 * everything outside the path with the overlay color (type 2). Setters redraw only on a real
 * change, and those that move the path rebuild it first.
 */
package com.evsaria.android.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evsaria.android.uikit.R;

public class RoundChildFrameLayout extends FrameLayout {

    private final RectF roundRect = new RectF();
    private final Path clipPath = new Path();
    private final Rect hitRect = new Rect();

    private Paint overlayPaint;

    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    private int roundType;
    private int roundRadius;

    private int overlayColor;

    private boolean enableRoundCorner = true;
    /**
     * Set when updateClipPath finds no visible child; drawing then skips rounding.
     */
    private boolean noVisibleChild;

    public RoundChildFrameLayout(Context context) {
        this(context, null);
    }

    public RoundChildFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundChildFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundChildFrameLayout, defStyleAttr, 0);
        roundType = array.getInt(R.styleable.RoundChildFrameLayout_roundType, 1);
        // Integer.MIN_VALUE marks an absent attribute, so an explicit 0 still applies.
        int radius = array.getDimensionPixelSize(R.styleable.RoundChildFrameLayout_roundRadius, Integer.MIN_VALUE);
        if (radius != Integer.MIN_VALUE) {
            roundRadius = radius;
        }
        int margin = array.getDimensionPixelSize(R.styleable.RoundChildFrameLayout_roundMargin, Integer.MIN_VALUE);
        if (margin != Integer.MIN_VALUE) {
            marginLeft = marginTop = marginRight = marginBottom = margin;
        }
        // Per-side margins override the shared roundMargin: roundMargin 8px with roundMarginTop 0
        // gives top 0 and 8px elsewhere.
        margin = array.getDimensionPixelSize(R.styleable.RoundChildFrameLayout_roundMarginLeft, Integer.MIN_VALUE);
        if (margin != Integer.MIN_VALUE) {
            marginLeft = margin;
        }
        margin = array.getDimensionPixelSize(R.styleable.RoundChildFrameLayout_roundMarginTop, Integer.MIN_VALUE);
        if (margin != Integer.MIN_VALUE) {
            marginTop = margin;
        }
        margin = array.getDimensionPixelSize(R.styleable.RoundChildFrameLayout_roundMarginRight, Integer.MIN_VALUE);
        if (margin != Integer.MIN_VALUE) {
            marginRight = margin;
        }
        margin = array.getDimensionPixelSize(R.styleable.RoundChildFrameLayout_roundMarginBottom, Integer.MIN_VALUE);
        if (margin != Integer.MIN_VALUE) {
            marginBottom = margin;
        }
        overlayColor = array.getColor(R.styleable.RoundChildFrameLayout_roundOverlayColor, 0);
        array.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A radius of 0, the default, leaves children drawn unclipped.
        if (!enableRoundCorner || roundRadius <= 0 || noVisibleChild) {
            super.dispatchDraw(canvas);
            return;
        }
        int saved = canvas.save();
        if (roundType == 1) {
            // With one closed rectangle, even-odd fill is just its inside.
            clipPath.setFillType(Path.FillType.EVEN_ODD);
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
        } else if (roundType == 2) {
            super.dispatchDraw(canvas);
            if (overlayColor != 0) {
                ensureOverlayPaint();
                // Inverse fill paints everything outside the rounded rectangle, covering the
                // child's corners; an overlay color of 0 skips this.
                clipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                canvas.drawPath(clipPath, overlayPaint);
            }
        }
        canvas.restoreToCount(saved);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The path depends on child bounds, so it is rebuilt after every layout.
        updateClipPath();
    }

    private void updateClipPath() {
        if (!enableRoundCorner) {
            return;
        }
        // Only the first visible child shapes the path; the loop returns after adding it, and
        // noVisibleChild is set only when none is visible.
        clipPath.reset();
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; ++i) {
            child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            noVisibleChild = false;
            // The child's bounds in this layout's coordinates, then shrunk by the adjuster and the
            // margins: a 0,0 to 300,300 child with 10px margins yields 10,10 to 290,290.
            child.getHitRect(hitRect);
            if (child instanceof RoundChildFrameLayout.HitRectAdjuster) {
                ((RoundChildFrameLayout.HitRectAdjuster) child).adjustHitRect(hitRect);
            }
            hitRect.left += marginLeft;
            hitRect.top += marginTop;
            hitRect.right -= marginRight;
            hitRect.bottom -= marginBottom;

            roundRect.set(hitRect);
            clipPath.addRoundRect(roundRect, roundRadius, roundRadius, Path.Direction.CW);
            return;
        }
        noVisibleChild = true;
    }

    /**
     * Created on the first overlay draw and kept; setOverlayColor updates its color afterwards.
     */
    private void ensureOverlayPaint() {
        if (overlayPaint == null) {
            overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            overlayPaint.setColor(overlayColor);
            overlayPaint.setStyle(Paint.Style.FILL);
        }
    }

    public void setEnableRoundCorner(boolean enableRoundCorner) {
        if (this.enableRoundCorner != enableRoundCorner) {
            this.enableRoundCorner = enableRoundCorner;
            // Enabling rebuilds the path, which was skipped while disabled.
            updateClipPath();
            invalidate();
        }
    }

    public void setRoundType(int type) {
        if (roundType != type) {
            roundType = type;
            // The path does not depend on the type, so only a redraw is needed.
            invalidate();
        }
    }

    public void setRoundRadius(int radius) {
        if (roundRadius != radius) {
            roundRadius = radius;
            updateClipPath();
            invalidate();
        }
    }

    public void setRoundMargin(int margin) {
        setMargins(margin, margin, margin, margin);
    }

    /**
     * Each side is compared separately, and the path is rebuilt once if any side changed.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        boolean dirty = false;
        if (this.marginLeft != left) {
            this.marginLeft = left;
            dirty = true;
        }
        if (this.marginTop != top) {
            this.marginTop = top;
            dirty = true;
        }
        if (this.marginRight != right) {
            this.marginRight = right;
            dirty = true;
        }
        if (this.marginBottom != bottom) {
            this.marginBottom = bottom;
            dirty = true;
        }
        if (dirty) {
            updateClipPath();
            invalidate();
        }
    }

    public void setOverlayColor(int overlayColor) {
        if (this.overlayColor != overlayColor) {
            this.overlayColor = overlayColor;
            if (overlayPaint != null) {
                overlayPaint.setColor(this.overlayColor);
            }
            invalidate();
        }
    }

    /**
     * Lets a child shrink, in place, the rect it is rounded to, such as to the part it actually
     * draws.
     */
    public interface HitRectAdjuster {
        void adjustHitRect(Rect outRect);
    }

}
