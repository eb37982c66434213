/*
 * Shows a transient view directly through WindowManager: either a centred icon-and-text toast
 * (type 1) or a full-width bar just below the status and title bars (type 2). An instance moves
 * through states 1 to 4. show adds the container only in state 1, dismiss acts only in state 2,
 * and release drops all references and sets state 4 unless the hide animation is running. A
 * non-immediate dismiss of type 2 slides the bar up and removes it later on the main thread, then
 * releases. State 1 is set only in the constructor, so an instance can be shown at most once.
 */
package com.evsaria.android.uikit.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evsaria.android.uikit.R;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.ies.uikit.util.ScreenUtils;

public class StickyToast {

    private WindowManager windowManager;
    private FrameLayout container;

    private View contentView;

    private LottieAnimationView iconView;

    private Context context;
    private int state; // 1: 初始化, 2: 显示中, 3: 已隐藏, 4: 已释放

    private int type; // 1: 图标+文字, 2: 顶部sticky

    private Animator showAnimator;
    private Animator hideAnimator;

    private Runnable removeRunnable;

    /**
     * Only stored and returned by getDuration; nothing in this class schedules a dismissal with
     * it.
     */
    private long durationMs;

    /**
     * Static and bound to the main looper, so the delayed removal runs on the UI thread whichever
     * thread calls dismiss.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public StickyToast(Context context, int type) {
        this(context, type, 2000L);
    }

    /**
     *
     * @param context
     * @param type 1为图标+文字的普通样式，2为顶部sticky样式
     * @param durationMs 小于0时使用默认的2000ms
     */
    public StickyToast(Context context, int type, long durationMs) {
        this.type = type;
        this.context = context;
        // Negative values fall back to 2000 ms, while 0 is kept as given.
        this.durationMs = durationMs < 0 ? 2000L : durationMs;

        initViews();
        state = 1;
    }

    public StickyToast setStickyText(String text, int backgroundColorType) {
        // Only type 2 uses this. For type 1, or for empty text, the call changes nothing and still
        // returns this for chaining.
        if (type == 2) {
            if (!TextUtils.isEmpty(text) && contentView != null) {
                TextView textView = (TextView) contentView.findViewById(R.id.content);
                if (textView != null) {
                    textView.setText(text);
                    textView.setBackgroundResource(getBackgroundRes(backgroundColorType));
                }
            }
        }

        return this;
    }

    public StickyToast setSimpleContent(String text, int iconResId) {
        if (type == 1) {
            if (contentView == null) {
                return this;
            }

            TextView textView = (TextView) contentView.findViewById(R.id.text);
            ImageView iconView = (ImageView) contentView.findViewById(R.id.icon);

            // Empty text or a non-positive icon id hides that part instead of keeping the layout's
            // default, so an icon with empty text shows the icon alone.
            if (!TextUtils.isEmpty(text) && textView != null) {
                textView.setText(text);
            } else if (textView != null) {
                textView.setVisibility(View.GONE);
            }

            if (iconResId > 0 && iconView != null) {
                iconView.setImageResource(iconResId);
            } else if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
        }

        return this;
    }

    public StickyToast setCustomView(View view) {
        // Replaces the inflated content. A view that already has a parent is not added, which
        // leaves the container empty.
        container.removeAllViews();

        if (view.getParent() == null) {
            container.addView(view);
        }

        return this;
    }

    public long getDuration() {
        return durationMs;
    }

    public int getState() {
        return state;
    }

    public boolean isSameContext(Context context) {
        return context == this.context;
    }

    private void initViews() {
        container = new FrameLayout(context);
        contentView = createContentView();
    }

    private int getBackgroundRes(int backgroundType) {
        int backgroundResId;
        // Type 1 and any unknown value use the sticky drawable, while 2 and 3 use plain color
        // resources.
        switch (backgroundType) {
            case 1:
                backgroundResId = R.drawable.bg_sticky_toast;
                break;
            case 2:
                backgroundResId = R.color.toast_bg_negative;
                break;
            case 3:
                backgroundResId = R.color.toast_bg_error;
                break;
            default:
                backgroundResId = R.drawable.bg_sticky_toast;
                break;
        }
        return backgroundResId;
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1999);
        if (type == 2) {
            // 顶部Sticky模式
            // 不覆盖状态条
            int statusBarHeight = (int) ScreenUtils.getStatusBarHeight(context);
            int titleBarHeight = (int) context.getResources().getDimensionPixelSize(R.dimen.title_bar_height);

            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.x = 0;
            // Places the bar under the title bar. A 24 px status bar and a 48 px title bar give y
            // = 72 with TOP gravity.
            params.y = statusBarHeight + titleBarHeight;
            params.gravity = Gravity.TOP;
        } else {
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // 中心位置
            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.CENTER;
        }
        params.format = PixelFormat.TRANSLUCENT;
        // The window never takes focus, and touches outside it pass to the windows below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        return params;
    }

    private View createContentView() {
        if (type == 1) {
            // Inflated with attachToRoot true, so the returned view is the container itself, not
            // the layout's root. For any type other than 1 or 2, contentView stays null.
            return LayoutInflater.from(context).inflate(R.layout.toast_simple, container, true);
        } else if (type == 2) {
            return LayoutInflater.from(context).inflate(R.layout.toast_sticky, container, true);
        }

        return null;
    }

    private Animator createShowAnimator() {
        if (showAnimator == null) {
            // Created once with a null target; callers set the target before each start. Moves
            // translationY from minus the converted 26 to 0 over 300 ms.
            showAnimator = ObjectAnimator.ofFloat(null, "translationY", new float[]{-(int) UIUtils.dip2Px(context, 26), 0.0f});
            showAnimator.setDuration(300);
        }
        return showAnimator;
    }

    private Animator createHideAnimator() {
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(null, "translationY", new float[]{0.0f, -(int) UIUtils.dip2Px(context, 26)});
            hideAnimator.setDuration(300);
        }
        return hideAnimator;
    }

    private Runnable getRemoveRunnable() {
        // Cached so that the same instance posted to sHandler can later be removed with
        // removeCallbacks.
        if (removeRunnable == null) {
            removeRunnable = new Runnable() {
                @Override
                public void run() {
                    // A failure in removeView is printed and ignored, so the state still moves to
                    // 3 and release still runs.
                    try {
                        windowManager.removeView(container);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 修改状态为隐藏
                    state = 3;
                    release();
                }
            };
        }

        return removeRunnable;
    }


    public void show() {
        // Acts only in state 1, so a second call, or a call after dismiss, does nothing.
        if (state == 1) {
            windowManager = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
            windowManager.addView(container, createLayoutParams());

            if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
                iconView.playAnimation();
            }

            if (type == 2) {
                Animator showAnimator = createShowAnimator();
                showAnimator.setTarget(contentView);
                showAnimator.start();
            }

            state = 2;
        }
    }

    /**
     * @param isImmediate 是否立即消失
     */
    public void dismiss(boolean isImmediate) {
        if (state == 2) {
            if (iconView != null && iconView.getVisibility() == View.VISIBLE && iconView.isAnimating()) {
                iconView.cancelAnimation();
            }

            if (showAnimator != null && showAnimator.isRunning()) {
                showAnimator.cancel();
            }

            // 类型2且非立即消失时，加上退出动画之后再移除，否则直接移除
            if (type == 2 && !isImmediate) {
                Animator hideAnimator = createHideAnimator();
                hideAnimator.setTarget(contentView);
                hideAnimator.start();

                // Removal waits for the hide duration of 300 ms so that the slide-up finishes
                // before the window is removed.
                sHandler.postDelayed(getRemoveRunnable(), hideAnimator.getDuration());
            } else {
                // An immediate dismiss that arrives while an animated one is pending cancels that
                // animation and its queued removal. This path sets state 3 and does not call
                // release.
                if (hideAnimator != null && hideAnimator.isRunning()) {
                    hideAnimator.cancel();

                    sHandler.removeCallbacks(getRemoveRunnable());
                }

                windowManager.removeView(container);
                // 修改状态为隐藏
                state = 3;
            }

        }
    }

    public void release() {
        // Skipped while the hide animation runs, because the pending removal task still needs
        // windowManager and container; that task calls release again once it has run.
        if (hideAnimator == null || !hideAnimator.isRunning()) {
            context = null;
            windowManager = null;
            container = null;
            contentView = null;
            iconView = null;

            showAnimator = null;
            hideAnimator = null;

            state = 4;
        }
    }
}
