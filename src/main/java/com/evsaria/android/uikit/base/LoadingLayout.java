/*
 * Container that, while loading, makes the text of its first child fully transparent and plays a
 * looping Lottie animation centred over it. The animation view is created in the constructor but
 * added in onFinishInflate, after the XML children, so it is drawn above them. While loading,
 * every touch is intercepted and consumed so the child cannot be clicked.
 */
package com.evsaria.android.uikit.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evsaria.android.uikit.R;

/**
 * 带有Loading效果的容器布局
 * 通过setLoading控制是否显示进度动画
 */
public class LoadingLayout extends FrameLayout {
    private LottieAnimationView animationView;
    private boolean loading;
    private int animStyle;//带进度时显示的动画样式

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 加载自定义属性
        loadAttributes(context, attrs, defStyleAttr);
        // 初始化动画视图
        initAnimationView(context);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingLayout);
        // Style 1 is the default and selects the white animation, and 2 selects the black one.
        // Other values leave whatever animation was set before.
        animStyle = typedArray.getInt(R.styleable.LoadingLayout_loading_anim_style, 1);
        typedArray.recycle();
    }

    private void initAnimationView(Context context) {
        animationView = new LottieAnimationView(context);
        // A newly created view has no layout params, so this is normally null and the fixed-size,
        // centred params below are used.
        LayoutParams layoutParams = (LayoutParams) animationView.getLayoutParams();
        int width = (int) getResources().getDimension(R.dimen.loading_anim_width);
        int height = (int) getResources().getDimension(R.dimen.loading_anim_height);
        if (layoutParams == null) {
            layoutParams = new LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
        }
        animationView.setLayoutParams(layoutParams);
        animationView.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(animationView);
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void setLoading(boolean loading) {
        updateLoadingState(loading, animStyle);
    }

    public void updateLoadingState(boolean loading, int style) {
        // Returns early when neither the flag nor the style changes, so calling setLoading(true)
        // twice starts the animation only once.
        if (loading == this.loading && style == this.animStyle) {
            return;
        }
        this.animStyle = style;
        this.loading = loading;
        View child = null;
        // Only child 0 is styled, and only if it is a TextView. Otherwise the state is still
        // stored and touches are still blocked, but the animation is neither shown nor hidden.
        if (getChildCount() > 0) {
            child = getChildAt(0);
        }
        if(child instanceof TextView){
            TextView childText = (TextView) child;
            // Only alpha changes and RGB is kept. For example, 0xFF336699 becomes 0x00336699 while
            // loading and 0xFF336699 afterwards, since the alpha is then forced to 255.
            int textColor = childText.getCurrentTextColor();
            if (this.loading) {
                // 设置文字透明
                childText.setTextColor(Color.argb(0, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
                // 配置动画样式
                if (this.animStyle == 1) {
                    animationView.setAnimation("hoop_loading_btn_white.json");
                } else if (this.animStyle == 2) {
                    animationView.setAnimation("hoop_loading_btn_black.json");
                }
                animationView.setVisibility(VISIBLE);
                animationView.playAnimation();
            } else {
                animationView.cancelAnimation();
                animationView.setVisibility(GONE);
                // 设置文字颜色
                childText.setTextColor(Color.argb(255, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting sends every event to this layout's onTouchEvent, which consumes it while
        // loading.
        if(loading){
            return true;
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(loading){
            return true;
        }else{
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts playback again when the layout is attached while still in the loading state.
        if (loading) {
            animationView.playAnimation();
        }
    }
}
