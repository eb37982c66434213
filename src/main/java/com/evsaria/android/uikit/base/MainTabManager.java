/*
 * Builds the tabs of a FragmentTabHost from a list of TabItem descriptions and gives the rest of
 * the app access to that host. Before setupTabs, the methods that use tabHost return null or do
 * nothing. Each indicator view is held by tag through a WeakReference, with a TabViewHolder stored
 * on the view so callers can reach its icon, title and dot. A lifecycle callback clears the host,
 * widget and inflater when the activity that set them up is destroyed, unless a later setupTabs
 * has replaced them.
 */
package com.evsaria.android.uikit.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.android.shell.appinfo.ActivityCallbacks;
import com.evsaria.ies.uikit.tabhost.FragmentTabHost;
import com.evsaria.android.uikit.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that keeps the tab host of whichever activity last called setupTabs,
 * until that activity is destroyed.
 */
public class MainTabManager {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile MainTabManager sInstance;

    private FragmentTabHost tabHost;
    private TabWidget tabWidget;
    private LayoutInflater layoutInflater;
    /**
     * Kept so that a listener set before setupTabs is attached to the host once it exists.
     */
    private FragmentTabHost.OnTabSwitchListener tabSwitchListener;
    private String currentTag = null;
    private TabHost.OnTabChangeListener tabChangeListener;
    /**
     * Entries are only ever added. A repeated tag replaces the earlier reference, and a collected
     * view makes its entry return null.
     */
    private Map<String, WeakReference<View>> tabViews = new HashMap<>();

    private MainTabManager() {
    }

    public static MainTabManager getInstance() {
        if (sInstance == null) {
            synchronized (MainTabManager.class) {
                if (sInstance == null) {
                    sInstance = new MainTabManager();
                }
            }
        }
        return sInstance;
    }

    public void setTabSwitchListener(FragmentTabHost.OnTabSwitchListener listener) {
        this.tabSwitchListener = listener;
        // If tabs already exist, the listener is attached at once; otherwise setupTabs attaches it
        // later.
        if (tabHost != null) {
            tabHost.setOnTabSwitchListener(tabSwitchListener);
        }
    }

    public Fragment getCurrentFragment(){
        if(tabHost != null){
            return tabHost.getCurrentFragment();
        }
        return null;
    }

    public void setupTabs(FragmentActivity fragmentActivity, List<TabItem> tabItems) {
        // Must be set before the loop, because createTabIndicator inflates with this inflater and
        // uses tabWidget as the parent.
        layoutInflater = LayoutInflater.from(fragmentActivity);
        // The activity layout must contain a FragmentTabHost with id android.R.id.tabhost, a
        // TabWidget with android.R.id.tabs and a container with R.id.realtabcontent.
        tabHost = (FragmentTabHost)fragmentActivity.findViewById(android.R.id.tabhost);
        tabHost.setHideWhenTabChanged(true);
        tabHost.setOnTabSwitchListener(tabSwitchListener);
        tabHost.setOnTabChangedListener(tabChangeListener);
        tabHost.setup(fragmentActivity, fragmentActivity.getSupportFragmentManager(), R.id.realtabcontent);
        tabWidget = (TabWidget)fragmentActivity.findViewById(android.R.id.tabs);

        for (TabItem item : tabItems) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(item.tag);
            View indicatorView = createTabIndicator(fragmentActivity, item.tag, item.titleResId, item.iconResId);
            tabSpec.setIndicator(indicatorView);
            // The tag is also the key in tabViews, so a duplicate tag replaces the earlier
            // indicator reference.
            tabHost.addTab(tabSpec, item.fragmentClass, item.fragmentArgs);
            tabViews.put(item.tag, new WeakReference<>(indicatorView));
        }

        currentTag = null;

        // Drop the views of this activity once it is destroyed so the singleton does not retain it.
        final FragmentTabHost host = tabHost;
        final Activity owner = fragmentActivity;
        final Application application = fragmentActivity.getApplication();
        application.registerActivityLifecycleCallbacks(new ActivityCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // The callback is told about every activity in the app; it acts only for the owner
                // and then unregisters itself.
                if (activity != owner) {
                    return;
                }
                application.unregisterActivityLifecycleCallbacks(this);
                if (tabHost == host) {
                    tabHost = null;
                    tabWidget = null;
                    layoutInflater = null;
                }
                // The listener is cleared only when the owner activity itself was the registered
                // listener.
                if (tabSwitchListener == owner) {
                    tabSwitchListener = null;
                }
            }
        });
    }

    private View createTabIndicator(Activity activity, String tag, int titleResId, int iconResId) {
        int resId = com.evsaria.android.uikit.R.layout.tab_indicator;
        String title = activity.getString(titleResId);
        int drawableId = iconResId;
        // Inflated with tabWidget as parent but not attached, so the view gets the widget's layout
        // params, which the margin casts below rely on.
        View tabIndicator = layoutInflater.inflate(resId, tabWidget, false);
        TextView tv = (TextView)tabIndicator.findViewById(com.evsaria.android.uikit.R.id.indicator_title);
        if (tv != null) {
            tv.setText(title);
        }
        LottieAnimationView imageview = (LottieAnimationView)tabIndicator.findViewById(com.evsaria.android.uikit.R.id.indicator_icon);
        if (imageview != null) {
            // The icon view is a Lottie view, but here it is given a static image resource.
            imageview.setImageResource(drawableId);
        }
        // 预留空间
        int reserveSpace = (int) UIUtils.dip2Px(activity, 50);
        int sideOffset = (int) UIUtils.dip2Px(activity, 16);
        // Only the "home" and "mine" tags get margins, mirrored on each side. If dip2Px returns
        // 100 and 32, home gets left 32 and right 32 + 100 / 2 = 82, and mine the reverse.
        if ("home".equals(tag)) {
            ((ViewGroup.MarginLayoutParams) tabIndicator.getLayoutParams()).leftMargin = sideOffset;
            ((ViewGroup.MarginLayoutParams) tabIndicator.getLayoutParams()).rightMargin = sideOffset + reserveSpace / 2;
        } else if ("mine".equals(tag)) {
            ((ViewGroup.MarginLayoutParams) tabIndicator.getLayoutParams()).rightMargin = sideOffset;
            ((ViewGroup.MarginLayoutParams) tabIndicator.getLayoutParams()).leftMargin = sideOffset + reserveSpace / 2;
        }

        TabViewHolder viewHolder = new TabViewHolder();
        viewHolder.icon = imageview;
        viewHolder.title = tv;
        viewHolder.dot = tabIndicator.findViewById(com.evsaria.android.uikit.R.id.indicator_dot);
        // Stored under a resource-id key so getTabViewHolder can read it back from the view.
        tabIndicator.setTag(com.evsaria.android.uikit.R.id.tag_view_holder, viewHolder);
        return tabIndicator;
    }

    public View getTabView(String tag) {
        WeakReference<View> reference = tabViews.get(tag);
        // Returns null both for an unknown tag and for a view that has already been collected.
        return (reference == null ) ? null : reference.get();
    }

    public TabViewHolder getTabViewHolder(String tag) {
        View tabView = getTabView(tag);
        return (tabView != null ) ? ((TabViewHolder) tabView.getTag(com.evsaria.android.uikit.R.id.tag_view_holder)) : null;
    }

    public String getCurrentTabTag() {
        return (tabHost == null) ? null : tabHost.getCurrentTabTag();
    }

    public void setCurrentTab(String tag) {
        if (tabHost != null) {
            tabHost.setCurrentTabByTag(tag);
        }
    }

    /**
     * A fixed list that does not depend on the TabItems passed to setupTabs.
     */
    public List<String> getTabTags() {
        List<String> result = new ArrayList<>();
        result.add("home");
        result.add("mine");
        return result;
    }

    public static class TabItem {
        public final String tag;
        public final int titleResId;
        public final int iconResId;
        public final Class<? extends Fragment> fragmentClass;
        public final Bundle fragmentArgs;

        public TabItem(String tag, int titleResId, int iconResId, Class<? extends Fragment> fragmentClass, Bundle fragmentArgs) {
            this.tag = tag;
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.fragmentClass = fragmentClass;
            this.fragmentArgs = fragmentArgs;
        }
    }

    public static class TabViewHolder{
        public LottieAnimationView icon;
        public TextView title;
        public View dot;
    }
}
