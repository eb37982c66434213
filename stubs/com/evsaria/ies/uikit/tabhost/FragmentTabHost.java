/*
 * Stand-in for the ies UI kit's FragmentTabHost: a TabHost whose tabs are fragments shown in one
 * container. Switching detaches the old fragment, or hides it when setHideWhenTabChanged(true),
 * and tells the switch listener both fragments. As the support library's tab host does, a tab chosen
 * before the host is attached to its window is switched to once it is attached, and a switch runs
 * its fragment transaction at once, so the listener gets a fragment that has its view.
 */
package com.evsaria.ies.uikit.tabhost;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final List<TabInfo> tabs = new ArrayList<>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private boolean hideWhenTabChanged;
    private TabInfo lastTab;
    private OnTabChangeListener onTabChangeListener;
    private OnTabSwitchListener onTabSwitchListener;
    private boolean attached;

    public interface OnTabSwitchListener {
        void onTabChanged(String tabId, Fragment current, Fragment old);
    }

    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public FragmentTabHost(Context context) {
        super(context, null);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs a TabWidget at android.R.id.tabs; a missing android.R.id.tabcontent is added.
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        if (findViewById(android.R.id.tabcontent) == null) {
            FrameLayout content = new FrameLayout(context);
            content.setId(android.R.id.tabcontent);
            addView(content, new LayoutParams(0, 0));
        }
        setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        super.setOnTabChangedListener(this);
    }

    public void setHideWhenTabChanged(boolean hide) {
        hideWhenTabChanged = hide;
    }

    public void setOnTabSwitchListener(OnTabSwitchListener listener) {
        onTabSwitchListener = listener;
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(tag -> {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        });
        tabs.add(new TabInfo(tabSpec.getTag(), clss, args));
        addTab(tabSpec);
    }

    public Fragment getCurrentFragment() {
        return lastTab == null ? null : lastTab.fragment;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (getCurrentTabTag() != null) {
            switchTo(getCurrentTabTag());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (attached) {
            switchTo(tabId);
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    private void switchTo(String tabId) {
        TabInfo newTab = null;
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        if (newTab != null && newTab != lastTab) {
            Fragment old = lastTab == null ? null : lastTab.fragment;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (old != null) {
                if (hideWhenTabChanged) {
                    ft.hide(old);
                } else {
                    ft.detach(old);
                }
            }
            if (newTab.fragment == null) {
                newTab.fragment = fragmentManager.findFragmentByTag(tabId);
            }
            if (newTab.fragment == null) {
                newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
                ft.add(containerId, newTab.fragment, tabId);
            } else if (hideWhenTabChanged) {
                ft.show(newTab.fragment);
            } else {
                ft.attach(newTab.fragment);
            }
            ft.commit();
            fragmentManager.executePendingTransactions();
            lastTab = newTab;
            if (onTabSwitchListener != null) {
                onTabSwitchListener.onTabChanged(tabId, newTab.fragment, old);
            }
        }
    }
}
