/*
 * Shows two or more follow lists in a ViewPager, with a tab strip built from the tab_folloing
 * string array. The user id comes from the launching intent and goes to FollowPagerAdapter, which
 * builds the pages from the same tab strings the indicator uses, so tab titles and pages line up
 * by index. initTabs builds a CommonNavigator whose adapter makes one clickable title per tab plus
 * a line indicator, then binds indicator and pager so they follow each other.
 */
package com.evsaria.android.module.profile.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsaria.android.module.profile.R;
import com.evsaria.android.module.profile.adapter.FollowPagerAdapter;
import com.evsaria.android.module.profile.widget.TouchAreaUtil;
import com.evsaria.android.module.profile.widget.ViewUtils;
import com.evsaria.android.module.profile.widget.pagerindicator.LinePagerIndicator;
import com.evsaria.android.module.profile.widget.pagerindicator.PagerIndicator;
import com.evsaria.android.module.profile.widget.pagerindicator.PagerTabIndicator;
import com.evsaria.android.module.profile.widget.pagerindicator.PagerTitle;
import com.evsaria.android.module.profile.widget.pagerindicator.PagerTitleView;
import com.evsaria.android.module.profile.widget.pagerindicator.TabTitleView;
import com.evsaria.android.module.profile.widget.pagerindicator.CommonNavigator;
import com.evsaria.android.module.profile.widget.pagerindicator.adapter.IndicatorAdapter;
import com.evsaria.android.module.profile.widget.pagerindicator.helper.PagerTabBinder;
import com.evsaria.android.uikit.base.BaseActivity;

public class FollowingActivity extends BaseActivity {
    private ImageView backButton;
    private ViewPager viewPager;
    private long userId;
    private PagerTabIndicator tabIndicator;

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity_follow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initViews so the pager adapter gets the user id; with no intent or extra it
        // stays at 0 or -1.
        loadUserId();
        initViews();
    }

    private boolean loadUserId() {
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getLongExtra("user_id", -1);
            // True only for a positive id; the activity goes on to build its views either way.
            return userId > 0;
        }
        return false;
    }

    protected void initViews() {
        backButton = findViewById(R.id.iv_left_btn);
        // Enlarges the back button's touch area by 20 on two sides so it is easier to hit.
        TouchAreaUtil.expandTouchArea(backButton, 0, 0, 20, 20);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewPager = findViewById(R.id.follow_view_page);
        String[] tabs = getResources().getStringArray(R.array.tab_folloing);
        // The same tabs array feeds the pager here and the indicator in initTabs, so both have one
        // entry per tab.
        FollowPagerAdapter adapter = new FollowPagerAdapter(getSupportFragmentManager(), userId, tabs);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        initTabs(tabs);
    }

    private void initTabs(final String[] tabs) {
        tabIndicator = findViewById(R.id.view_pager_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new IndicatorAdapter() {

            @Override
            public int getCount() {
                // A null array yields no tabs rather than a NullPointerException.
                return tabs == null ? 0 : tabs.length;
            }

            @Override
            public PagerTitle createTabView(Context context, final int index) {
                // Each title shows its tab text in color c3 when unselected and c1 when selected.
                PagerTitleView titleView = new TabTitleView(context);
                titleView.setText(tabs[index]);
                titleView.setTextSize(16);
                titleView.setNormalColor(getResources().getColor(R.color.c3));
                titleView.setSelectedColor(getResources().getColor(R.color.c1));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is captured per tab, so a click jumps the pager straight to
                        // that page.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public PagerIndicator createIndicator(Context context) {
                // Draws a line in color c1; the offset, width and corner radius are given in dp
                // and converted to pixels.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(getResources().getColor(R.color.c1));
                indicator.setMode(2);
                indicator.setYOffset(ViewUtils.dp2px(FollowingActivity.this, 10.0));
                indicator.setLineWidth(ViewUtils.dp2px(FollowingActivity.this, 10.0));
                indicator.setRoundRadius(ViewUtils.dp2px(FollowingActivity.this, 1.0));
                return indicator;
            }
        });
        tabIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A newly created ARGB_8888 bitmap starts fully transparent, so this divider only adds 40
        // dp of empty space between tab titles.
        int width = ViewUtils.dp2px(this, 40.0);
        titleContainer.setDividerDrawable(new BitmapDrawable(getApplicationContext().getResources(),
                Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888)));
        // Links indicator and pager so swipes move the indicator and tab clicks move the pager.
        PagerTabBinder.bind(tabIndicator, viewPager);
    }

}
