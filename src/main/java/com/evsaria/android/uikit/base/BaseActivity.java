/*
 * Base activity for the kit. Subclasses supply a layout id and may change the transition type.
 * onCreate applies the enter animation, requests the action-mode overlay feature, sets the content
 * view and sets up the status bar, in that order. Platform transitions are applied only through
 * applyPendingTransition, because the public overridePendingTransition is emptied. On finish the
 * exit animation runs, and if this was the task root a configured redirect activity can be
 * started. getIntent converts any intent not yet in the router's format and stores the result.
 */
package com.evsaria.android.uikit.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evsaria.android.uikit.R;
import com.evsaria.ies.uikit.base.AbsActivity;
import com.evsaria.router.Router;

public abstract class BaseActivity extends AbsActivity {

    /**
     * Static, so one value is shared by all subclasses. Both this and sExcludedActivityClass must
     * be non-null for finish to redirect at all.
     */
    private static Class sRedirectActivityClass;
    private static Class sExcludedActivityClass;
    /**
     * Set to false in setupImmersion when StatusBarUtils.setDarkStatusBar fails.
     */
    protected boolean useStatusBarTint = true;

    /**
     * redirect activity设置
     * @param redirectActivityClass
     */
    public static void setRedirectActivityClass(Class redirectActivityClass) {
        sRedirectActivityClass = redirectActivityClass;
    }

    /**
     * excluded activity设置，执行重定向时，该页面不重定向
     * @param excludedActivityClass
     */
    public static void setExcludedActivityClass(Class excludedActivityClass) {
        sExcludedActivityClass = excludedActivityClass;
    }

    protected abstract int getLayoutId();

    /**
     * Passed to ActivityTransition both on open and on close, so one override changes both
     * directions.
     */
    protected int getTransitionType() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //需要在setContentView前配置
        ActivityTransition.applyEnterAnimation(this, getTransitionType());
        // Window features must be requested before setContentView, which is why this call precedes
        // it.
        configureWindowFeatures();
        setContentView(getLayoutId());
        setupImmersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 过渡动画全部用自定义的
     * @param enterAnim
     * @param exitAnim
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
    }

    /**
     * The only way in this class to reach the platform transition call; ActivityTransition uses it
     * to bypass the emptied override above.
     */
    public void applyPendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    protected void configureWindowFeatures() {
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
    }

    protected void setupImmersion() {
        initImmersion(null, false);
        // If the dark status bar style cannot be applied, the bar is tinted with the default
        // status bar color instead.
        if(shouldApplyStatusBarTint()){
            if (!StatusBarUtils.setDarkStatusBar(this)) {
                useStatusBarTint = false;
                applyStatusBarColor(getDefaultStatusBarColor());
            }
        }
        // With adjustResize soft input, a root view that fits system windows gets its top margin
        // cleared. The cast requires the root view's parent to supply MarginLayoutParams.
        if ((getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            View rootView = this.findViewById(getRootViewId());
            if (rootView != null && rootView.getFitsSystemWindows()) {
                ViewGroup.MarginLayoutParams rlp = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
                rlp.topMargin = 0;
                rootView.setLayoutParams(rlp);
            }
        }
    }

    protected void applyStatusBarColor(int color) {
        // mTintManager comes from the parent class; when it is null the color is not applied.
        if (mTintManager != null) {
            mTintManager.setStatusBarTintColor(color);
        }
    }

    /**
     * 去掉父类的setStatusBarBgColor
     * @param color
     */
    @Override
    @Deprecated
    public void setStatusBarBgColor(int color) {
    }

    protected boolean shouldApplyStatusBarTint() {
        return true;
    }

    protected int getDefaultStatusBarColor() {
        return getResources().getColor(R.color.bg_status_bar);
    }

    @Override
    public int getStatusBarBgColor() {
        return getResources().getColor(R.color.title_bar_bg_day);
    }

    /** 不使用浸入模式 */
    @Override
    protected final boolean useImmerseMode() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        ActivityTransition.applyExitAnimation(this, getTransitionType());
        // Redirect only when this activity is the task root, both classes are set, and this
        // activity is neither the redirect target nor the excluded class. For example, closing the
        // last remaining page of a task starts the redirect activity instead of leaving the task
        // empty.
        if (isTaskRoot() && sRedirectActivityClass != null && sExcludedActivityClass != null && !getClass().equals(sRedirectActivityClass)
                && !getClass().equals(sExcludedActivityClass)) {
            Intent redirectIntent = new Intent(this, sRedirectActivityClass);
            startActivity(redirectIntent);
        }
    }

    @Override
    public int getRootViewId() {
        return R.id.activity_root_view;
    }
    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (intent != null) {
            // Conversion happens once: after setIntent stores the converted intent, later calls
            // see a router intent and return it unchanged.
            if(!Router.isRouterIntent(intent)){
                intent = Router.convertIntent(intent);
                setIntent(intent);
            }
        }
        return intent;
    }
}
