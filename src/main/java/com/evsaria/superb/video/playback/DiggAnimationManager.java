/*
 * Plays a one-shot Lottie like animation at a tap point inside a container, reusing detached views
 * from a small pool. showLikeAnimation takes a pooled view or builds a new one, places it so its
 * bottom centre sits on the tap, attaches it, and schedules its start through the handler 50 ms
 * later. handleMsg then loads the asset and plays it. When playback ends, the listener detaches
 * the view and returns it to the pool. The pool and pendingView are shared between the tap path,
 * the delayed message and the end listener.
 */
package com.evsaria.superb.video.playback;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.superb.video.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DiggAnimationManager implements WeakHandler.IHandler {

    private static String TAG = DiggAnimationManager.class.getSimpleName();
    private static int MSG_RECYCLE = 1001;
    /**
     * Upper bound on pooled views. A view that finishes while the pool is full is dropped rather
     * than kept.
     */
    private int maxPoolSize = 5;
    private Handler handler = new WeakHandler(this);
    private Set<LottieAnimationView> animationPool = new HashSet<>(maxPoolSize);
    private LottieAnimationView pendingView;
    /**
     * Animation size in pixels, read once from dimension resources. The placement math in
     * showLikeAnimation depends on these.
     */
    private int width;
    private int height;
    private Context context;

    public DiggAnimationManager(Context context) {
        this.context = context;
        width = (int) this.context.getResources().getDimension(R.dimen.video_detail_digg_lottie_width);
        height = (int) this.context.getResources().getDimension(R.dimen.video_detail_digg_lottie_height);
    }

    public void showLikeAnimation(ViewGroup container, int x, int y) {
        if (container == null) {
            return;
        }

        LottieAnimationView animationView = null;
        // A HashSet has no order, so whichever view the iterator yields first is reused. It is
        // taken out of the pool and out of any old parent before being attached again.
        if (animationPool.size() > 0) {
            Iterator<LottieAnimationView> iterator = animationPool.iterator();
            animationView = iterator.next();
            animationPool.remove(animationView);
            ViewGroup parent = (ViewGroup) animationView.getParent();
            if (parent != null) {
                parent.removeView(animationView);
            }
        }
        if (animationView == null) {
            animationView = new LottieAnimationView(context);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // Centres the view horizontally on x and puts its bottom edge at y. Example: width 200,
        // height 300 and a tap at (500, 900) give left 400 and top 600; in an 800 px-tall
        // container the check below clamps top to 500, so the bottom stays inside.
        layoutParams.leftMargin = x - width / 2;
        layoutParams.topMargin = y - height;
        // Before the container is measured this is 0, so the clamp pushes top to minus the view
        // height.
        int containerHeight = container.getMeasuredHeight();
        if(layoutParams.topMargin > containerHeight - height) {
            layoutParams.topMargin = containerHeight - height;
        }

        animationView.setLayoutParams(layoutParams);
        container.addView(animationView);

        final LottieAnimationView finalAnimationView = animationView;
        // Clearing listeners first matters for reused views. Without it, each reuse would add
        // another end listener, and every end would run all of them.
        animationView.removeAllAnimatorListeners();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ViewGroup parent = (ViewGroup) finalAnimationView.getParent();
                if (parent != null) {
                    parent.removeView(finalAnimationView);
                }
                if (animationPool.size() < maxPoolSize) {
                    animationPool.add(finalAnimationView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // The view travels in message.obj so handleMsg knows which view to start.
        Message message = Message.obtain();
        message.what = MSG_RECYCLE;
        message.obj = animationView;
        // Only one start is pending at a time. A second tap within 50 ms replaces the earlier
        // message, so only the newest view gets started; the earlier view is detached and pooled.
        if (pendingView != null) {
            ViewGroup pendingParent = (ViewGroup) pendingView.getParent();
            if (pendingParent != null) {
                pendingParent.removeView(pendingView);
            }
            if (animationPool.size() < maxPoolSize) {
                animationPool.add(pendingView);
            }
        }
        pendingView = animationView;
        // Cancels any earlier start still queued, so only this message fires.
        handler.removeMessages(MSG_RECYCLE);
        handler.sendMessageDelayed(message, 50);
    }

    @Override
    public void handleMsg(Message msg) {
        LottieAnimationView animationView = (LottieAnimationView) msg.obj;
        if (animationView == pendingView) {
            pendingView = null;
        }
        if (animationView != null) {
            animationView.setAnimation("double_click_like.json");
            animationView.playAnimation();
        }
    }
}
