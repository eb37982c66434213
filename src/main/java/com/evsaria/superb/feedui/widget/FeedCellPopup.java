/*
 * Small confirm button in a PopupWindow, placed left of an anchor view inside a RecyclerView and
 * sliding in and out horizontally. setAnchor stores the anchor and caches the list's screen
 * bounds. show positions the window through updateOffset, starts the slide-in and registers a
 * layout listener that keeps the popup beside the anchor, or hides it once the anchor leaves the
 * list. dismiss plays the slide-out and then calls hideNow, which closes the window, and the
 * dismiss wrapper drops the layout listener. Tapping the button reports onConfirmed to the
 * callback and closes at once.
 */
package com.evsaria.superb.feedui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsaria.android.uikit.animation.Interpolators;
import com.evsaria.superb.feedui.R;

public class FeedCellPopup extends PopupWindow {

    public interface PopupCallback {
        void onShown();

        void onConfirmed();
    }

    private final TextView messageView;
    private View anchorView;
    private final Rect anchorRect = new Rect();
    private final Point anchorOffset = new Point();
    /**
     * Scratch array reused for the getLocationOnScreen results of both the list and the anchor.
     */
    private final int[] anchorLocation = new int[2];

    private Animator showAnimator;
    private Animator hideAnimator;
    /**
     * True from dismiss() until hideNow(); a dismiss() in between does nothing, so repeated
     * dismiss calls start the hide animation only once.
     */
    private boolean dismissing;
    private final Animator.AnimatorListener hideListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            // dismiss() adds this listener on every call, so it removes itself to keep from piling
            // up and calling hideNow again on later runs.
            animation.removeListener(this);
            hideNow();
        }
    };
    private FeedCellPopup.PopupCallback callback;

    public FeedCellPopup(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View content = inflater.inflate(R.layout.feedui_popup_button, null);
        messageView = (TextView) content.findViewById(R.id.feedui_tv_popup_text);
        messageView.setText(R.string.feedui_cell_right_click_confirm);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirmed();
                }
                // Closes without the slide-out, right after the confirm callback.
                hideNow();
            }
        });
        int width = context.getResources().getDimensionPixelSize(R.dimen.feedui_fl_popup_btn_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.feedui_fl_popup_btn_height);
        setContentView(content);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        // Window animation is off because the translation animators provide the motion.
        setAnimationStyle(0);
        // Lets the window extend past the screen edges; updateOffset clamps only vertically, so x
        // can be negative.
        setClippingEnabled(false);
        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A down event outside the content bounds starts the animated dismiss; returning
                // false lets the window handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float x = event.getX();
                    float y = event.getY();
                    if (x < content.getLeft() || x > content.getRight() || y < content.getTop() || y > content.getBottom()) {
                        dismiss();
                    }
                }
                return false;
            }
        });

        // Runs after setWidth so the animators take the configured button width as their travel
        // distance.
        initAnimators();
    }

    public void setButtonText(int resId) {
        messageView.setText(resId);
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        // Wrapping makes sure the layout listener registered by show is removed when the window
        // closes, before the caller's listener runs.
        super.setOnDismissListener(new DismissListenerWrapper(onDismissListener));
    }

    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    public void show() {
        // Does nothing while showing or before setAnchor has supplied an anchor.
        if (isShowing() || anchorView == null) {
            return;
        }
        updateOffset();
        // An anchor outside the list bounds leaves the popup unshown.
        if (!anchorOffset.equals(Integer.MIN_VALUE, Integer.MIN_VALUE)) {
            // Starts the button shifted right by its full width, matching the first value of
            // showAnimator.
            messageView.setTranslationX(getWidth());
            showAtLocation(anchorView, Gravity.TOP | Gravity.START, anchorOffset.x, anchorOffset.y);
            // Keeps the position in step with scrolling and relayout until the dismiss wrapper
            // removes it.
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            showAnimator.start();
        }
    }

    @Override
    public void dismiss() {
        if (!dismissing) {
            dismissing = true;
            // The window actually closes in hideListener once the slide-out ends.
            hideAnimator.addListener(hideListener);
            hideAnimator.start();
        }
    }

    public void hideNow() {
        // Closes immediately; clearing the flag lets a later dismiss() animate again.
        super.dismiss();
        dismissing = false;
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            updateOffset();
            // Hides at once, without animation, when the anchor has scrolled out of the list.
            if (anchorOffset.equals(Integer.MIN_VALUE, Integer.MIN_VALUE)) {
                hideNow();
            } else {
                // Passing -1 for width and height keeps the current size.
                update(anchorOffset.x, anchorOffset.y, -1, -1);
            }
        }
    };

    public void setAnchor(View anchor) {
        if (isShowing()) {
            hideNow();
        }
        anchorView = anchor;
        // Clearing the cached rect makes updateAnchorRect look up the new anchor's list.
        anchorRect.setEmpty();
        updateAnchorRect();
    }

    // Caches the on-screen bounds of the RecyclerView that contains the anchor.
    private void updateAnchorRect() {
        // Recomputes only while empty, so the list bounds are read once per anchor; with no
        // RecyclerView ancestor the rect stays empty and the search repeats on the next call.
        if (!anchorRect.isEmpty() || anchorView == null) {
            return;
        }
        ViewParent parent = anchorView.getParent();
        while (parent != null) {
            if (parent instanceof RecyclerView) {
                View view = (View) parent;
                anchorLocation[0] = anchorLocation[1] = 0;
                view.getLocationOnScreen(anchorLocation);
                anchorRect.set(anchorLocation[0], anchorLocation[1],
                               anchorLocation[0] + view.getWidth(), anchorLocation[1] + view.getHeight());
                return;
            }
            parent = parent.getParent();
        }
    }

    private void initAnimators() {
        showAnimator = ObjectAnimator.ofFloat(messageView, View.TRANSLATION_X, getWidth(), 0);
        showAnimator.setDuration(200);
        showAnimator.setInterpolator(Interpolators.easeOutExpo());
        showAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Skips onShown when the popup was closed before the slide-in finished.
                if (callback != null && isShowing()) {
                    callback.onShown();
                }
            }
        });
        // Slides the button back out to the right by its width.
        hideAnimator = ObjectAnimator.ofFloat(messageView, View.TRANSLATION_X, 0, getWidth());
        hideAnimator.setDuration(200);
        hideAnimator.setInterpolator(Interpolators.easeOutExpo());
    }

    // Places the popup left of the anchor, clamped to the list bounds;
    // Integer.MIN_VALUE marks an anchor that is outside the list.
    private void updateOffset() {
        if (anchorView == null) {
            return;
        }
        updateAnchorRect();
        anchorLocation[0] = anchorLocation[1] = 0;
        anchorView.getLocationOnScreen(anchorLocation);
        // Outside means the anchor's bottom is at or above the list top, or its top is at or below
        // the list bottom.
        if (anchorLocation[1] + anchorView.getHeight() <= anchorRect.top ||
                anchorLocation[1] >= anchorRect.bottom) {
            anchorOffset.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
        } else {
            int width = getWidth();
            int height = getHeight();
            // Example: anchor at screen (900, 500), 100 tall, popup 240 by 60, list spanning y 200
            // to 1800: x = 900 - 240 = 660 and y = 500 + (100 - 60) / 2 = 520, centred on the
            // anchor.
            int x = anchorLocation[0] - width;
            int y = anchorLocation[1] + (anchorView.getHeight() - height) / 2;
            // Keeps the popup inside the list vertically: an anchor at y 170 gives y 190, which is
            // moved to 200.
            if (y < anchorRect.top) {
                y = anchorRect.top;
            } else if (y > anchorRect.bottom - height) {
                y = anchorRect.bottom - height;
            }
            anchorOffset.set(x, y);
        }
    }

    /**
     * Removes the layout listener first, then forwards to the caller's listener, which may be
     * null.
     */
    private class DismissListenerWrapper implements OnDismissListener {

        private OnDismissListener delegate;

        private DismissListenerWrapper(OnDismissListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onDismiss() {
            if (anchorView != null) {
                anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            if (delegate != null) {
                delegate.onDismiss();
            }
        }
    }
}
