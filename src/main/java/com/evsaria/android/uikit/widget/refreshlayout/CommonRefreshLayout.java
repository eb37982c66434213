/*
 * Implements pull-to-refresh by moving one content child and a header above it by a shared
 * vertical offset. dispatchTouchEvent sees every gesture. Once a vertical move passes the touch
 * slop, it sends half the finger movement to moveSpinner instead of to the children, but only if
 * the content cannot scroll up or the header is already showing. moveSpinner damps the pull,
 * drives the RESET, PULL, LOADING and COMPLETE states and updates the header. OffsetAnimator does
 * the settling and programmatic motion by feeding frame deltas through that same moveSpinner path.
 */
package com.evsaria.android.uikit.widget.refreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.evsaria.android.uikit.animation.Interpolators;
import com.evsaria.common.utility.UIUtils;

/**
 *  A vertical pull-to-refresh layout that notifies a refresh listener when a refresh starts.
 *
 */
public class CommonRefreshLayout extends ViewGroup{

    /**
     * Only setState changes this, and each change is forwarded to the header when it implements
     * RefreshHeader.
     */
    private State state = State.RESET;

    private View headerView;
    private View contentView;

    /**
     * Value of currentOffset before its latest change; both are passed to the header so it can
     * tell which way the threshold was crossed.
     */
    private int previousOffset;
    /**
     * How far the content is pushed down, read back from its top after each shift; onLayout places
     * both children by it, so the offset survives relayouts.
     */
    private int currentOffset;
    private int initialThreshold;
    /**
     * A released pull that passes back over this offset starts loading, and the header rests here
     * while loading; it also scales the drag tension.
     */
    private int refreshThreshold;
    /**
     * Set by a programmatic refresh so the next animation frame enters LOADING; a new touch-down
     * clears it.
     */
    private boolean refreshPending;

    private float initialDownY;
    private float initialDownX;


    /**
     * -1 between gestures, which lets stray move events fall through to the children.
     */
    private int activePointerId;
    private float lastY;
    private float lastX;
    private boolean isBeingDragged;
    private boolean cancelSent;
    private MotionEvent lastMotionEvent;
    private boolean hasMovedBeyondSlop;
    private int touchSlop;

    private OffsetAnimator offsetAnimator;
    private Context context;

    /**
     * Taken from the first measure pass only; later changes to the header's height are not picked
     * up.
     */
    private int headerHeight;
    private boolean headerHeightMeasured;

    private OnRefreshListener refreshListener;

    private boolean refreshing;

    /**
     * Only programmatic refreshes consult this; a refresh started by releasing a pull always calls
     * the listener.
     */
    private boolean notifyListener;

    public CommonRefreshLayout(Context context) {
        this(context,null);
    }

    public CommonRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        offsetAnimator = new OffsetAnimator();
        refreshThreshold = (int) UIUtils.dip2Px(context,64);
        initialThreshold = refreshThreshold;
        setRefreshHeader(new LottieRefreshHeader(this.context));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(contentView == null){
            ensureContentView();
        }
        if(contentView == null){
            return;
        }
        // The content gets exactly the padded size of this layout, while the header is measured
        // with the parent's own specs and keeps its wrapped height.
        contentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - this.getPaddingLeft()
                                         - this.getPaddingRight(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(getMeasuredHeight() - this.getPaddingTop()
                                         - this.getPaddingBottom(), MeasureSpec.EXACTLY));
        this.measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        if(!headerHeightMeasured){
            headerHeightMeasured = true;
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.e("CommonRefreshLayout","onLayout=======");
        final int width = this.getMeasuredWidth();
        final int height = this.getMeasuredHeight();
        if(this.getChildCount() == 0){
            return;
        }
        if(contentView == null){
            ensureContentView();
        }
        if(contentView == null){
            return;
        }
        View child = contentView;
        final int left = this.getPaddingLeft();
        final int top = this.getPaddingTop() + currentOffset;
        final int right = left + width - this.getPaddingLeft()
                - this.getPaddingRight();
        final int bottom = top + height - this.getPaddingTop()
                - this.getPaddingBottom();
        child.layout(left, top, right, bottom);
        int headerWidth = headerView.getMeasuredWidth();
        // The header is centred and hangs above the offset line: with headerHeight 80, offset 0
        // places it at -80..0 (hidden) and offset 80 at 0..80 (fully shown).
        int headerLeft = width / 2 - headerWidth / 2;
        int headerTop = -headerHeight + currentOffset;
        int headerRight = width /2 + headerWidth / 2;
        int headerBottom = currentOffset;
        headerView.layout(headerLeft,headerTop,headerRight,headerBottom);
    }

    /**
     * The content is the first child that is not the header; onMeasure and onLayout size and place
     * no other children.
     */
    private void ensureContentView() {
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!child.equals(headerView)) {
                    contentView = child;
                    break;
                }
            }
        }
    }

    /**
     * Handling gestures at dispatch lets this layout see every event before its children do, even
     * after a child has asked not to be intercepted.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled() || contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:{
                Log.e("CommonRefreshLayout","ACTION_DOWN");
                // A new gesture resets the drag bookkeeping. Resetting the animator ends any
                // running settle at its target. The posted runnables are dropped so that a
                // programmatic refresh or reset cannot start under the finger.
                activePointerId = ev.getPointerId(0);
                refreshPending = false;
                isBeingDragged = true;
                cancelSent = false;
                hasMovedBeyondSlop = false;
                previousOffset = currentOffset;
                currentOffset = contentView.getTop();
                initialDownX = lastX = ev.getX(0);
                initialDownY = lastY = ev.getY(0);
                offsetAnimator.reset();
                removeCallbacks(resetRunnable);
                removeCallbacks(delayedRefreshRunnable);
                // Children still get the down event, but returning true keeps the rest of the
                // gesture coming here.
                super.dispatchTouchEvent(ev);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                isBeingDragged = false;
                if(currentOffset > 0){
                    finishSpinner();
                }
                activePointerId = -1;
                return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == -1) {
                    Log.e("CommonRefreshLayout",
                            "Got ACTION_MOVE event but don't have an active pointer id.");
                    return super.dispatchTouchEvent(ev);
                }
                lastMotionEvent = ev;
                final float eventX = ev.getX(MotionEventCompat.findPointerIndex(ev, activePointerId));
                final float eventY = ev.getY(MotionEventCompat.findPointerIndex(ev, activePointerId));
                // Movement is halved and measured from the previous event, not the down point, so
                // the move that crosses the slop adds only its own step.
                final float yDiff = (eventY - lastY) * 0.5f;
                lastX = eventX;
                lastY = eventY;
                if (!hasMovedBeyondSlop) {
                    if (Math.abs(eventY - initialDownY) > touchSlop) {
                        hasMovedBeyondSlop = true;
                    }
                }
                if (hasMovedBeyondSlop) {
                    final boolean movingDown = yDiff > 0;
                    final boolean canScrollUp = canChildScrollUp();
                    final boolean movingUp = !movingDown;
                    final boolean isSpinnerShowing = currentOffset > 0;
                    // The layout claims the move when pulling down on content already at its top,
                    // or when pushing a visible header back up; otherwise the children get it.
                    if ((movingDown && !canScrollUp) || (movingUp && isSpinnerShowing)) {
                        moveSpinner(yDiff);
                        return true;
                    }
                }
                break;
            }
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                if (index < 0) {
                    Log.e("CommonRefreshLayout",
                            "Got ACTION_POINTER_DOWN event but have an invalid action index.");
                    return super.dispatchTouchEvent(ev);
                }
                lastX = ev.getX(index);
                lastY = ev.getY(index);
                lastMotionEvent = ev;
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                // After any pointer handover, the last position is re-read from the active pointer
                // so the next delta does not jump.
                lastY = ev.getY(ev.findPointerIndex(activePointerId));
                lastX = ev.getX(ev.findPointerIndex(activePointerId));
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Applies one step to the offset, never going below 0. Downward steps past the threshold are
     * damped. For example, with threshold 100, offset 120 and step 10, the ratio is 0.3 and the
     * tension is 0.3 - 0.15² = 0.2775, so the step becomes (int)(10 × 0.7225) = 7. Beyond three
     * times the threshold the tension reaches 1 and downward steps become 0.
     */
    private void moveSpinner(float yDiff) {
        int toOffset = Math.round(yDiff);
        if(toOffset == 0){
            return;
        }
        // The first step that moves an already visible header cancels the children's gesture,
        // because the layout now owns it.
        if(!cancelSent && isBeingDragged && currentOffset > 0){
            sendCancelEvent();
            cancelSent = true;
        }
        int fromOffset = currentOffset;
        int offset = Math.max(0, fromOffset + toOffset);
        float slingshotDist = refreshThreshold;
        float tensionSlingshotPercent = Math.max(0,Math.min(offset - refreshThreshold,slingshotDist * 2) / slingshotDist);
        float tensionPercent = (float) (tensionSlingshotPercent - Math.pow(tensionSlingshotPercent / 2,2));

        if(toOffset > 0){
            toOffset = (int) (toOffset * (1 - tensionPercent));
            offset =  Math.max(0, currentOffset + toOffset);
        }
        // States follow crossings of 0: leaving it from RESET enters PULL, and returning to it
        // from PULL or COMPLETE resets.
        if(state == State.RESET && currentOffset == 0 && offset > 0){
            setState(State.PULL);
        }
        if(currentOffset > 0 && offset <= 0
                && (state == State.PULL || state == State.COMPLETE)){
            setState(State.RESET);
        }
        // A released PULL crossing the threshold upward starts loading. The release animation is
        // stopped without its end snap, the listener is called, and the offset is pinned: at
        // offset 105, a step of -10 reaches 95, gets 5 added back and stops at 100.
        if(state == State.PULL && !isBeingDragged
                && currentOffset > refreshThreshold && offset <= refreshThreshold){
            setState(State.LOADING);
            offsetAnimator.stop();
            if(refreshListener != null){
                refreshListener.onRefresh();
            }
            int spinnerDist = refreshThreshold - offset;
            toOffset = toOffset + spinnerDist;
            offset = offset + spinnerDist;
        }
        setTargetOffsetTopAndBottom(offset - currentOffset);
        if(headerView instanceof RefreshHeader){
            RefreshHeader header = (RefreshHeader) headerView;
            header.onPositionChanged(currentOffset,previousOffset,refreshThreshold,isBeingDragged,state);
        }
    }

    /**
     * While loading, an overshoot settles back to the threshold and a lower offset is left alone;
     * in any other state the header slides back to 0.
     */
    private void finishSpinner(){
        if (state == State.LOADING) {
            if (currentOffset > refreshThreshold) {
                offsetAnimator.animateOffsetTo(refreshThreshold, 150);
            }
        } else {
            offsetAnimator.animateOffsetTo(0, 100);
        }
    }

    private void setState(State state){
        this.state = state;
        RefreshHeader header = null;
        if(headerView instanceof  RefreshHeader){
            header = (RefreshHeader) headerView;
        }
        if(header != null){
            switch (state){
                case RESET:{
                    header.onReset();
                    break;
                }
                case PULL:{
                    header.onPull();
                    break;
                }
                case LOADING:{
                    header.onLoading();
                    break;
                }
                case COMPLETE:{
                    header.onComplete();
                    break;
                }
            }
        }
    }

    /**
     * Change the offset of contentView(and headerView's offset)
     */
    private void setTargetOffsetTopAndBottom(int change){
        if(change != 0){
            contentView.offsetTopAndBottom(change);
            headerView.offsetTopAndBottom(change);
            previousOffset = currentOffset;
            currentOffset = contentView.getTop();
            invalidate();
        }
    }

    /**
     * Sends a cancel event to the children once this layout takes over the drag
     */
    private void sendCancelEvent() {
        if (lastMotionEvent == null) {
            return;
        }

        MotionEvent last = lastMotionEvent;
        // A copy is sent through super so it goes straight to the children without re-entering
        // this layout's handling.
        MotionEvent event = MotionEvent.obtain(last);
        event.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(event);
        event.recycle();
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastY = ev.getY(newPointerIndex);
            lastX = ev.getX(newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /**
     * Null or the current header is ignored. Otherwise the old header is removed first, and a
     * header without layout params gets full width and wrapped height.
     */
    public void setRefreshHeader(View headerView){
        if(headerView != null && headerView != this.headerView){
            removeView(this.headerView);
            if (headerView.getLayoutParams() == null) {
                headerView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            this.headerView = headerView;
            addView(this.headerView);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener){
        this.refreshListener = listener;
    }

    /**
     * COMPLETE is always entered first so the header can react. A hidden header goes straight to
     * RESET; otherwise the slide to 0 is posted and moveSpinner resets on reaching 0. While a
     * finger is down nothing is posted, and the release's finishSpinner slides it back instead.
     */
    public void refreshComplete(){
        removeCallbacks(delayedRefreshRunnable);
        setState(State.COMPLETE);
        if(currentOffset == 0){
            setState(State.RESET);
        } else if(!isBeingDragged){
            post(resetRunnable);
        }
    }


    public void refreshDelayed(long timeout){
        if(state == State.RESET){
            postDelayed(delayedRefreshRunnable,timeout);
        }
    }


    private Runnable resetRunnable = new Runnable(){
        @Override
        public void run() {
            offsetAnimator.animateOffsetTo(0, 100);
        }

    };


    /**
     * Enters PULL, marks the refresh pending and animates the header out to the threshold; the
     * first animation frame then switches to LOADING through startPendingRefresh.
     */
    private Runnable delayedRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPending = true;
            setState(State.PULL);
            offsetAnimator.animateOffsetTo(refreshThreshold, 150);
        }
    };

    /**
     * Animates from 0 to the needed change and feeds each frame's difference from lastOffset into
     * moveSpinner, so animated motion gets the same damping and state changes as a drag.
     */
    private class OffsetAnimator {
        private ValueAnimator animator;
        private int lastOffset;

        public void animateOffsetTo(final int targetOffset, int duration) {
            final int toOffset = targetOffset - currentOffset;
            if (toOffset == 0) {
                return;
            }
            reset();
            // From offset 120 to target 0 this animates 0 to -120; frames at -30 and -70 apply
            // steps of -30 and -40.
            animator = ValueAnimator.ofInt(0, toOffset);
            animator.setDuration(duration);
            animator.setInterpolator(Interpolators.linear());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int yOffset = (Integer) animator.getAnimatedValue();
                    int offset = yOffset - lastOffset;
                    lastOffset = yOffset;
                    moveSpinner(offset);
                    startPendingRefresh(false);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // moveSpinner may damp or pin steps, so the remaining gap is closed directly
                    // here, without a state change or header callback.
                    setTargetOffsetTopAndBottom(targetOffset - currentOffset);
                    lastOffset = 0;
                    startPendingRefresh(true);
                }
            });
            animator.start();
        }

        /**
         * Ending a running animator runs its final frame and end listener, so the offset lands on
         * that animation's target.
         */
        private void reset() {
            if (animator != null && animator.isStarted()) {
                animator.end();
            }
            lastOffset = 0;
        }

        private void stop() {
            // Stops where it is, without running the end listener or a final frame.
            if (animator != null && animator.isStarted()) {
                animator.removeAllUpdateListeners();
                animator.removeAllListeners();
                animator.cancel();
            }
            lastOffset = 0;
        }
    }



    /**
     * Only an update frame acts on a pending refresh: it enters LOADING, calls the listener if
     * notifyListener is set, then lets finishSpinner pull back any overshoot.
     */
    private void startPendingRefresh(boolean animationFinished) {
        if (refreshPending && !animationFinished) {
            refreshPending = false;
            setState(State.LOADING);
            if (notifyListener && refreshListener != null) {
                refreshListener.onRefresh();
            }
            finishSpinner();
        }
    }

    public interface OnRefreshListener{
        void onRefresh();
    }


    /**
     * Below API 14, a list counts as scrolled when its first visible item is past position 0 or
     * its first child's top is above the top padding; other views also count a positive scrollY.
     */
    public boolean canChildScrollUp() {
        if (Build.VERSION.SDK_INT < 14) {
            if (contentView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) contentView;
                boolean b = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 ||
                        absListView.getChildAt(0)
                                .getTop() < absListView.getPaddingTop());
                return b;
            } else {
                return ViewCompat.canScrollVertically(contentView, -1) || contentView.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(contentView, -1);
        }
    }

    public void setRefreshing(boolean refreshing) {
        setRefreshingWithNotify(refreshing,false);
    }

    /**
     * The notify flag is kept for the pending refresh that true starts; false runs
     * refreshComplete.
     */
    public void setRefreshingWithNotify(boolean refreshing,boolean notify){
        this.notifyListener = notify;
        ensureContentView();
        this.refreshing = refreshing;
        if (this.refreshing) {//show refreshing animation
            refreshDelayed(0);
        } else {
            refreshComplete();
        }
    }


    /**
     * Reports the value last passed to setRefreshing or setRefreshingWithNotify; a refresh started
     * by a pull does not change it.
     */
    public boolean isRefreshing(){
        return this.refreshing;
    }
}
