/*
 * Shows the refresh states with a Lottie animation from an inflated layout: the pulling animation
 * is scrubbed by offset during a drag, a looping animation plays while loading, and the animation
 * is cleared on reset and cancelled on completion.
 */
package com.evsaria.android.uikit.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.evsaria.android.uikit.R;

/**
 *  Lottie animation header for the refresh layout.
 *
 */
public class LottieRefreshHeader extends FrameLayout implements RefreshHeader{

    private LottieAnimationView animationView;

    public LottieRefreshHeader(Context context) {
        this(context,null);
    }

    public LottieRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.custom_refresh_anim_layout, this);
        animationView = (LottieAnimationView) findViewById(R.id.refresh_anim);
    }

    @Override
    public void onReset() {
        animationView.clearAnimation();
    }

    @Override
    public void onPull() {
        animationView.setAnimation("refresh_pulling.json");
    }

    @Override
    public void onLoading() {
        animationView.setAnimation("refresh_loop.json");
        animationView.loop(true);
        animationView.playAnimation();
    }

    @Override
    public void onPositionChanged(float currentOffset, float previousOffset,float threshold, boolean isBeingDragged, State state) {
        // Below the threshold during a PULL drag, progress follows offset over threshold, so 50 of
        // 100 gives 0.5. Crossing above it sets that ratio once and, if the finger is up, switches
        // to the loop.
        if(currentOffset <= threshold && previousOffset < threshold){
            if(isBeingDragged && state == State.PULL){
                animationView.setAnimation("refresh_pulling.json");
                animationView.setProgress(currentOffset/(float) threshold);
            }
        } else if(currentOffset > threshold && previousOffset <= threshold){
            animationView.setProgress(currentOffset/(float) threshold);
            if(!isBeingDragged) {
                animationView.setAnimation("refresh_loop.json");
                animationView.loop(true);
                animationView.playAnimation();
            }
        }
    }

    @Override
    public void onComplete() {
        animationView.cancelAnimation();
    }

}
