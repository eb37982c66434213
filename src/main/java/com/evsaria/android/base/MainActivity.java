package com.evsaria.android.base;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.evsaria.android.base.app.AppSessionTracker;
import com.evsaria.android.base.app.MainHelper;
import com.evsaria.android.base.profile.view.MyProfileFragment;
import com.evsaria.android.base.publish.PublishManager;
import com.evsaria.android.base.utils.TabAnimationController;
import com.evsaria.android.i_chooser.ChooserService;
import com.evsaria.android.i_message.MessageEventListener;
import com.evsaria.android.i_message.MessageService;
import com.evsaria.android.i_message.PopupListener;
import com.evsaria.android.mi.feed.repo.FeedCellObserver;
import com.evsaria.android.mi.feed.repo.FeedCellService;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.UserInfoListener;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.shell.ModuleManager;
import com.evsaria.android.shell.analytics.AnalyticsEvent;
import com.evsaria.android.shell.analytics.AppLogHolder;
import com.evsaria.android.shell.launch.LaunchTimer;
import com.evsaria.android.shell.launch.MonitorReporter;
import com.evsaria.android.uikit.animation.Interpolators;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.android.uikit.base.MainTabManager;
import com.evsaria.android.uikit.widget.ThrottledClickListener;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.ies.uikit.base.PageVisibilityListener;
import com.evsaria.ies.uikit.tabhost.FragmentTabHost;
import com.evsaria.superb.feedui.util.FeedDetailNavigator;
import com.evsaria.superb.i_feedui.FeedUiHost;
import com.evsaria.superb.i_feedui.FeedUiModule;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPersistence;
import com.evsaria.superb.i_feedui.callback.LayoutListener;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.ui.VideoControllerListener;
import com.evsaria.superb.video.ui.VideoControllerView;
import com.evsaria.superb.video.view2.VideoContainer;
import com.evsaria.superb.video.view2.VideoViewProvider;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
        MessageEventListener,
        WeakHandler.IHandler,
        FragmentTabHost.OnTabSwitchListener,
        FeedCellPersistence,
        LayoutListener,
        VideoViewProvider,
        VideoContainer {
    private static final String TAG = MainActivity.class.getSimpleName();

    private TabWidget mTabWidget;
    private Handler mHandler = new Handler();
    private WeakHandler mWeakHandler = new WeakHandler(this);
    private UserCenterService mUserCenterService = ServiceLocator.create(UserCenterService.class);
    private MessageService mMessageService;
    private FrameLayout mTopVideoHolder;
    private PlayerEnvCallback mVideoControllerListener;
    /**
     * This one id is the key for both addCellCallback in initServices and removeCellCallback in
     * onDestroy. It must stay the same value for the whole life of the activity.
     */
    private long mPublishToken = PublishManager.INSTANCE.nextFakeId();
    private View mPublishView;
    private boolean mHasPendingPublish;

    private long mMessageCount;

    private int mPlayingCount;

    private long mStartTime;

    private TabAnimationController mTabAnimationController;
    private boolean mHasLogined;

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartTime = System.currentTimeMillis();
        mTabAnimationController = new TabAnimationController(this);
        initViews();

        initTabs();

        initServices();

        ChooserService chooserService = ServiceLocator.create(ChooserService.class);

        if (chooserService != null) {
            chooserService.clearCache();
        }

        AppLogHolder.getInstance().sendEvent("bds_app_launch", (JSONObject) null);

        mUserCenterService.addUserListener(mUserInfoListener);

        // 进入首页清除消息红点
        mWeakHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageService messageService = ServiceLocator.create(MessageService.class);
                if (messageService != null) {
                    messageService.clearUnread();
                }
            }
        }, 500L);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This is posted, not run directly, so the restored current tab is read after the state
        // restore has finished.
        mWeakHandler.post(new Runnable() {
            @Override
            public void run() {
                mTabAnimationController.selectTab(MainTabManager.getInstance().getCurrentTabTag(), true);
            }
        });
    }

    private void reportLaunchTime() {
        if (com.ss.android.common.util.ProcessUtils.isMainProcess(this) && !LaunchTimer.instance.isReported()) {
            if (mStartTime > 0) {
                // mStartTime is reused to hold the elapsed duration. The isReported guard and the
                // reset below keep the time from being recorded a second time in this process.
                mStartTime = System.currentTimeMillis() - mStartTime;
                if (Logger.debug()) {
                    Logger.d("launchTime", "MainActivity launch time: " + mStartTime);
                }
                LaunchTimer.instance.record("main", mStartTime);
            }
            long totalTime = LaunchTimer.instance.getTotalTime();
            if (totalTime > 0) {
                Logger.d("launchTime", "total launch time : " + totalTime);
                LaunchTimer.instance.record("application_to_main", totalTime);

                MonitorReporter.reportTimer("launch",
                        "home_duration",
                        totalTime);
            }
            LaunchTimer.instance.reset();
        }
    }

    @Override
    protected void onResume() {
        // Launch time is measured before super.onResume, so the superclass work in onResume is not
        // counted.
        reportLaunchTime();
        super.onResume();
        loadUnreadCount(1);
        checkClipboardLink();

        if (mHasPendingPublish) {
            if (mUserCenterService != null && mUserCenterService.isLogin()) {
                if (mPendingLink != null) {
                    // publishFromButton returns true once publishing has started, so the pending
                    // flag is its negation. While it stays set, every onResume retries the publish
                    // with the same link.
                    mHasPendingPublish = !PublishManager.INSTANCE.publishFromButton(this, mPublishToken, mPendingLink, "publish", "feed");
                    // 发布已发起后清理掉Link，防止下次resume时, 又有一个pendingLink
                    if (!mHasPendingPublish) {
                        mPendingLink = null;
                    }
                } else {
                    mHasPendingPublish = !PublishManager.INSTANCE.publishFromButton(this, mPublishToken, "publish", "feed");
                }
            } else {
                // A pending publish is dropped, not kept, when the user is not logged in on
                // resume, so it never fires on a later login.
                mHasPendingPublish = false;
            }
        }
    }

    @Override
    protected void onPause() {
        if (mBubblePopupWindow != null && mBubblePopupWindow.isShowing()) {
            mBubblePopupWindow.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoPlayerManager.getInstance().cleanEnv(this);
    }

    private void checkClipboardLink() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            final CharSequence text = item.getText();
            if (text != null) {
                final String link = text.toString();
                // A popup is offered only for a first clip item that is a whole web URL and that
                // PublishManager accepts as a publish link.
                if (Patterns.WEB_URL.matcher(link).matches() && PublishManager.INSTANCE.openPublishLink(this, link)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLatestLinkPopup(link);
                        }
                    }, 600L);
                }
            }
        }
    }

    private void initViews() {
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
        mTopVideoHolder = (FrameLayout) findViewById(R.id.top_video_holder);
        mPublishView = findViewById(R.id.iv_publish);
        mPublishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHasPendingPublish = !PublishManager.INSTANCE.publishFromButton(MainActivity.this, mPublishToken, "publish", "feed");
            }
        });
    }

    private void initServices() {
        MainHelper.INSTANCE.onMainActivityCreate(this);
        FeedCellService feedCellService = ServiceLocator.create(FeedCellService.class);
        if (feedCellService != null) {
            feedCellService.addCellCallback(mPublishToken, mCallback);
        }

        mMessageService = ServiceLocator.create(MessageService.class);
        if (mMessageService != null) {
            mMessageService.addEventListener(this);
        }
    }

    private PopupWindow mLatestLinkPopupWindow;

    private void showLatestLinkPopup(final String link) {
        // Only one of the two popups shows at a time. The message bubble is closed before the link
        // popup opens, and handleMsg skips the bubble while this popup is showing.
        if (mBubblePopupWindow != null && mBubblePopupWindow.isShowing()) {
            mBubblePopupWindow.dismiss();
        }
        // This runs 600ms after onResume through mHandler, so the activity may already be
        // finishing.
        if (!isFinishing()) {
            mLatestLinkPopupWindow = new PopupWindow();
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.superb_layout_latest_link, null);
            textView.setText(getString(R.string.superb_latest_link, link));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is kept only when publishing did not start. onResume then retries
                    // with it and clears it after a start.
                    mHasPendingPublish = !PublishManager.INSTANCE.publishFromButton(MainActivity.this, mPublishToken, link, "publish", "feed");
                    if (mHasPendingPublish) {
                        mPendingLink = link;
                    }
                    AnalyticsEvent.EventBuilder.newBuilder("link_popup_click")
                            .setEventBelong("cell_take")
                            .setEventPage("feed")
                            .setEventType("click")
                            .setEventModule("popup")
                            .send();
                    if (mLatestLinkPopupWindow != null && mLatestLinkPopupWindow.isShowing()) {
                        mLatestLinkPopupWindow.dismiss();
                    }
                }
            });

            int width = getResources().getDimensionPixelSize(R.dimen.superb_latest_link_width);
            int height = getResources().getDimensionPixelSize(R.dimen.superb_latest_link_height);
            mLatestLinkPopupWindow.setContentView(textView);
            mLatestLinkPopupWindow.setWidth(width);
            mLatestLinkPopupWindow.setHeight(height);
            mLatestLinkPopupWindow.setOutsideTouchable(true);
            // x moves the popup left by half the width difference, so it is centred over the
            // publish view. For example, width 200 and a view 40 wide give -80. y lifts it above
            // the anchor by its own height, 10dp and the view's height.
            mLatestLinkPopupWindow.showAsDropDown(mPublishView, -(int) ((width - mPublishView.getMeasuredWidth()) / 2f), -height - (int) UIUtils.dip2Px(this, 10) - mPublishView.getMeasuredHeight());

            ObjectAnimator.ofFloat(textView, "alpha", 0, 1f).setDuration(100).start();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(textView, "scaleX", 0.6f, 1f).setDuration(100);
            scaleX.setInterpolator(Interpolators.elastic(0.82f));
            scaleX.start();
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(textView, "scaleY", 0.6f, 1f).setDuration(100);
            scaleY.setInterpolator(Interpolators.elastic(0.82f));
            scaleY.start();

            // The popup closes by itself after 5s if the user has not tapped it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLatestLinkPopupWindow != null && mLatestLinkPopupWindow.isShowing()) {
                        mLatestLinkPopupWindow.dismiss();
                    }
                }
            }, 5000L);
        }
    }

    @Override
    public void onBackPressed() {
        // The back press first closes an open detail fragment. Only when there is none does
        // MainHelper handle it.
        if (!FeedDetailNavigator.INSTANCE.closeDetailFragment(this)) {
            MainHelper.INSTANCE.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainHelper.INSTANCE.onDestroy();
        mHandler.removeMessages(0);
        FeedCellService feedCellService = ServiceLocator.create(FeedCellService.class);
        if (feedCellService != null) {
            feedCellService.removeCellCallback(mPublishToken, mCallback);
        }
        mMessageService.removeEventListener(this);
        mTabAnimationController.release();
        if (mLatestLinkPopupWindow != null && mLatestLinkPopupWindow.isShowing()) {
            mLatestLinkPopupWindow.dismiss();
        }
    }

    @Override
    public PlayerEnvCallback getPlayerService() {
        // This is created once on first request and reused for all later calls.
        if (mVideoControllerListener == null) {
            mVideoControllerListener = new VideoControllerListener(new VideoControllerView(this));
        }
        return mVideoControllerListener;
    }

    @Override
    public FrameLayout getContainer() {
        return mTopVideoHolder;
    }

    private void initTabs() {
        ArrayList<MainTabManager.TabItem> items = new ArrayList<>();
        int homeTabIconRes = R.drawable.ic_tab_home_selected;
        int mineTabIconRes = R.drawable.ic_tab_me_normal;

        FeedUiModule feedUiService = ModuleManager.getInstance().getService(FeedUiModule.class);

        if (feedUiService != null) {
            // The home tab exists only when the feed module is present. The mine tab is always
            // added.
            MainTabManager.TabItem feedTab = new MainTabManager.TabItem("home", R.string.tab_home, homeTabIconRes, feedUiService.getFeedFragmentClass(), null);
            items.add(feedTab);
        }

        MainTabManager.TabItem mineTab = new MainTabManager.TabItem("mine", R.string.tab_mine, mineTabIconRes, MyProfileFragment.class, null);
        items.add(mineTab);

        MainTabManager.getInstance().setTabSwitchListener(this);
        MainTabManager.getInstance().setupTabs(this, items);

        ThrottledClickListener clickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onTabClick(v);
            }
        };
        for (String tag : MainTabManager.getInstance().getTabTags()) {
            View tabView = MainTabManager.getInstance().getTabView(tag);
            if (tabView != null) {
                // The tag stored here is what onTabClick reads to find the tapped tab.
                tabView.setTag(R.id.tag_tab_name, tag);
                tabView.setOnClickListener(clickListener);
            }
        }

        mTabAnimationController.selectTab("home", true);
    }

    @Override
    public int getRootViewId() {
        return android.R.id.tabhost;
    }

    @Override
    public void onTabChanged(String tabId, Fragment curFragment, Fragment oldFragment) {
        VideoPlayerManager.getInstance().syncPosition();
        if (oldFragment != null) {
            oldFragment.setUserVisibleHint(false);
            if (oldFragment instanceof PageVisibilityListener) {
                ((PageVisibilityListener) oldFragment).onPageInvisible();
            }
        }

        if (curFragment != null && curFragment instanceof PageVisibilityListener) {
            curFragment.setUserVisibleHint(true);
            ((PageVisibilityListener) curFragment).onPageVisible();
        }

        // With no old fragment, which happens on the first selection, or without tags, the tab
        // animation is skipped. initTabs and onRestoreInstanceState select the tab themselves.
        if (oldFragment == null || oldFragment.getTag() == null || curFragment == null || curFragment.getTag() == null) {
            return;
        }
        mTabAnimationController.selectTab(curFragment.getTag(), false);
    }

    private void onTabClick(View v) {
        String tagName = (String) v.getTag(R.id.tag_tab_name);
        // The current tag is read before any switch, so event_page below names the tab the click
        // came from.
        String curTabTag = MainTabManager.getInstance().getCurrentTabTag();
        if (!TextUtils.isEmpty(tagName) && !TextUtils.isEmpty(curTabTag)) {
            // 如果不是当前的Tab, 切换Tab
            if (!curTabTag.equals(tagName)) {
                MainTabManager.getInstance().setCurrentTab(tagName);
            } else {
                // A tap on the tab that is already selected does not switch. On home it asks the
                // feed to show a toast instead.
                if ("home".equals(curTabTag)) {
                    Fragment fragment = MainTabManager.getInstance().getCurrentFragment();
                    if (fragment instanceof FeedUiHost) {
                        ((FeedUiHost) fragment).showToast("icon");
                    }
                }
            }
            try {
                JSONObject logObject = new JSONObject();
                logObject.put("event_belong", "relation");
                logObject.put("event_type", "click");
                logObject.put("event_module", "my_profile");
                if ("mine".equals(curTabTag)) {
                    logObject.put("event_page", "my_profile");
                } else if ("home".equals(curTabTag)) {
                    logObject.put("event_page", "feed");
                }
                MainTabManager.TabViewHolder avatarHolder = MainTabManager.getInstance().getTabViewHolder("mine");
                // is_red is 1 only when the mine tab's dot is visible.
                logObject.put("is_red", avatarHolder != null && avatarHolder.dot.getVisibility() == View.VISIBLE ? 1 : 0);
                AppLogHolder.getInstance().sendEvent("my_profile_icon_click", logObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private FeedCellObserver.CellClickCallback mCallback = new FeedCellObserver.CellClickCallback() {
        @Override
        public void onCellClick(long serializeId, AbsFeedCell entity) {
            String curTabTag = MainTabManager.getInstance().getCurrentTabTag();
            // A cell click brings the home tab forward first, so the current fragment below can be
            // the feed host that receives the update.
            if (!"home".equals(curTabTag)) {
                MainTabManager.getInstance().setCurrentTab("home");
                mTabAnimationController.selectTab("home", false);
            }

            Fragment fragment = MainTabManager.getInstance().getCurrentFragment();
            if (fragment instanceof FeedUiHost) {
                ((FeedUiHost) fragment).onCellUpdated(entity);
            }
        }
    };

    @Override
    public void onLayoutChanged(int scrollX, int scrollY, int oldTop, int oldRight, int oldBottom) {
        mTabAnimationController.onScrolled(oldTop);
    }

    @Override
    public void onStateChanged(final boolean scrolledToRight, boolean isInitiative) {
        mTabAnimationController.setLocked(scrolledToRight, isInitiative);
    }

    @Override
    public View getPlayerView() {
        return mPublishView;
    }

    private void loadUnreadCount(int timeout) {
        TaskExecutor.getInstance().submit(null, mWeakHandler, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // This writes mMessageCount, which handleMsg reads to decide on the dot and the
                // bubble.
                mMessageCount = mMessageService.getUnreadCount();
                return mMessageCount;
            }
        }, timeout);
    }

    @Override
    public void handleMsg(Message msg) {
        MainTabManager.TabViewHolder holder = MainTabManager.getInstance().getTabViewHolder("mine");
        switch (msg.what) {
            case 1:
                if (holder != null) {
                    MessageService service = ServiceLocator.create(MessageService.class);
                    if (service != null && mMessageCount > 0 && !mFeedHasHidden) {
                        // The bubble is not attached while the latest-link popup is visible, so
                        // the two never overlap.
                        if (mLatestLinkPopupWindow == null || !mLatestLinkPopupWindow.isShowing()) {
                            service.attachPopup(holder.icon, new PopupListener() {
                                @Override
                                public void onPopupShown(PopupWindow window) {
                                    // Any earlier bubble is closed before the new window replaces
                                    // the reference, so only one bubble is tracked.
                                    if (mBubblePopupWindow != null) {
                                        mBubblePopupWindow.dismiss();
                                    }
                                    // The feed can be hidden between attach and show. In that case
                                    // the bubble is closed at once but still logged.
                                    if (mFeedHasHidden) {
                                        window.dismiss();
                                    }
                                    JSONObject logObject = new JSONObject();
                                    mBubblePopupWindow = window;
                                    try {
                                        logObject.put("event_belong", "relation");
                                        logObject.put("event_type", "show");
                                        logObject.put("event_module", "my_profile");
                                    } catch (Exception e) {
                                    }
                                    appendPageEvent(logObject);
                                    AppLogHolder.getInstance().sendEvent("my_profile_bubble_show", logObject);
                                }

                                @Override
                                public void onPopupDismissed(PopupWindow window) {
                                    JSONObject logObject = new JSONObject();
                                    try {
                                        logObject.put("event_belong", "relation");
                                        logObject.put("event_type", "click");
                                        logObject.put("event_module", "my_profile");
                                    } catch (Exception e) {
                                    }
                                    appendPageEvent(logObject);
                                    AppLogHolder.getInstance().sendEvent("my_profile_bubble_click", logObject);
                                }
                            });
                        }
                    }
                }

                if (holder != null) {
                    // The dot follows the last loaded count. Zero or less hides it.
                    holder.dot.setVisibility(mMessageCount > 0 ? View.VISIBLE : View.GONE);
                    JSONObject logObject = new JSONObject();
                    try {
                        logObject.put("event_belong", "relation");
                        logObject.put("event_type", "show");
                        logObject.put("event_module", "my_profile");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    appendPageEvent(logObject);
                    AppLogHolder.getInstance().sendEvent("my_profile_red_point_show", logObject);
                }

                break;
        }
    }

    private void appendPageEvent(JSONObject logObject) {
        String curTabTag = MainTabManager.getInstance().getCurrentTabTag();
        try {
            if ("mine".equals(curTabTag)) {
                logObject.put("event_page", "my_profile");
            } else if ("home".equals(curTabTag)) {
                logObject.put("event_page", "feed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent() {
        // The unread count is reloaded only for a logged-in user, while this activity is the
        // current one and the feed is not hidden.
        if (mHasLogined && AppSessionTracker.getInstance().getCurrentActivity() == this && !mFeedHasHidden) {
            loadUnreadCount(1);
        }
    }

    @Override
    public View getView() {
        return findViewById(getRootViewId());
    }

    @Override
    public boolean restoreState(Bundle bundle, long initialEventId) {
        // The detail page opens as a fragment when possible and as an activity otherwise. The
        // return value tells which one. Popups are closed in both cases.
        boolean isOpened = FeedDetailNavigator.INSTANCE.openDetailFragment(this, R.id.detail_fragment_container, bundle, initialEventId);
        if (!isOpened) {
            FeedDetailNavigator.INSTANCE.openDetailActivity(this, bundle, initialEventId);
        }
        if (mLatestLinkPopupWindow != null && mLatestLinkPopupWindow.isShowing()) {
            mLatestLinkPopupWindow.dismiss();
        }
        if (mBubblePopupWindow != null && mBubblePopupWindow.isShowing()) {
            mBubblePopupWindow.dismiss();
        }
        return isOpened;
    }

    private String mPendingLink;
    private PopupWindow mBubblePopupWindow;

    private boolean mFeedHasHidden = false;

    private int mPageState;

    @Override
    public void setPaused(boolean paused) {
        // Calls that arrive after the activity starts finishing are ignored, and the counter is
        // left unchanged.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // mPageState counts nested pause requests, so the feed counts as hidden while it is above
        // zero. Only a crossing of zero changes the UI. For example, pause, pause, resume leaves
        // it at 1, and the tab bar stays hidden.
        boolean oldIsFeed = mPageState > 0;
        mPageState = mPageState + (paused ? 1 : -1);
        boolean newIsFeed = mPageState > 0;
        if (oldIsFeed != newIsFeed) {
            mPublishView.setVisibility(newIsFeed ? View.GONE : View.VISIBLE);
            String curTabTag = MainTabManager.getInstance().getCurrentTabTag();
            boolean isClose = "home".equals(curTabTag);
            mTabWidget.setVisibility(newIsFeed ? View.GONE : View.VISIBLE);
            Fragment currentFragment = MainTabManager.getInstance().getCurrentFragment();
            // Only on the home tab is the current fragment's visibility switched along with the
            // detail page.
            if (isClose && currentFragment != null) {
                FeedDetailNavigator.INSTANCE.setFragmentVisible(this, currentFragment, paused);
            }

            // This flag mirrors the zero crossing. While hidden, the bubble is closed and no new
            // one is attached. When shown again, the unread count is reloaded.
            mFeedHasHidden = paused;
            if (paused) {
                if (mBubblePopupWindow != null && mBubblePopupWindow.isShowing()) {
                    mBubblePopupWindow.dismiss();
                }
            } else {
                loadUnreadCount(1);
            }
        }
    }

    UserInfoListener mUserInfoListener = new UserInfoListener() {
        @Override
        public void onUserLoaded(UserInfo userInfo) {
            // mHasLogined is refreshed only through this listener, so onEvent ignores message
            // events until user info has loaded.
            mHasLogined = mUserCenterService.isLogin();
        }
    };
}
