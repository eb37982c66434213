/*
 * Runs a hashtag detail screen: it reads the tag id and name from the launching intent, hosts a
 * TagDetailFragment that receives them as arguments, and shows a title bar whose tag info fades in
 * or out when updateTagInfo is called. The follow and publish buttons act through the fragment
 * (consumeBack) and the FeedCellContext callback (reportDislike), and a publish attempt that
 * returns false is retried in onResume once the user is logged in. A cell click callback is
 * registered under sourceId in onCreate and removed under the same id in onDestroy. The activity
 * also supplies the video container, a lazily created player callback, and routes detail opening,
 * back presses and pausing through FeedDetailNavigator.
 */
package com.evsaria.superb.feedui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.evsaria.android.base.model.UserProfileModel;
import com.evsaria.android.mi.feed.repo.FeedCellObserver;
import com.evsaria.android.mi.feed.repo.FeedCellService;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.android.uikit.base.LoadingLayout;
import com.evsaria.android.uikit.base.PlaceholderHelper;
import com.evsaria.android.uikit.base.SettingDialogBuilder;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.uikit.widget.ThrottledClickListener;
import com.evsaria.android.uikit.widget.TypefaceStyleSpan;
import com.evsaria.android.utils.HashTagUtils;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.superb.feedui.FeedUIService;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.util.FeedDetailNavigator;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellContext;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPersistence;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.ui.VideoControllerListener;
import com.evsaria.superb.video.ui.VideoControllerView;
import com.evsaria.superb.video.view2.VideoHost;
import com.evsaria.superb.video.view2.VideoViewProvider;

/**
 * 话题详情页
 */
public class TagDetailActivity extends BaseActivity implements FeedCellPersistence, VideoViewProvider, VideoHost {

    private static final String TAG = TagDetailActivity.class.getSimpleName();

    /**
     * Created when the activity is constructed; onResume null-checks it before asking about the
     * login state.
     */
    private UserCenterService userCenterService = ServiceLocator.create(UserCenterService.class);

    /**
     * Created on the first getPlayerService call and reused after that, so each activity has at
     * most one.
     */
    private PlayerEnvCallback videoPlayService;

    private FrameLayout topVideoHolder;

    /**
     * Filled by checkTagArguments, then copied into the fragment's arguments in onCreate.
     */
    private long hashtagId;
    private String hashtagName;

    private ViewGroup titleBar;
    private View infoContainer;
    private SimpleDraweeView iconView;
    private TextView tagNameView;
    private TextView followView;
    private LoadingLayout followLoading;
    private View publishView;

    /**
     * Last visibility applied by updateTagInfo; non-immediate calls that ask for the same value
     * return early.
     */
    private boolean infoVisible;

    @Override
    protected int getLayoutId() {
        return R.layout.feedui_activity_tag;
    }

    /**
     * The arguments are valid if either the id is positive or the name is non-empty. For example,
     * id 0 with a null name fails and onCreate finishes. With a null intent the fields keep their
     * defaults (0 and null), so the check fails too.
     */
    private boolean checkTagArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            hashtagId = intent.getLongExtra("hashtag_id", 0L);
            hashtagName = intent.getStringExtra("hashtag_name");
        }
        if (hashtagId <= 0L && TextUtils.isEmpty(hashtagName)) {
            Logger.w(TAG, "invalid tag id and name");
            return false;
        }
        return true;
    }

    private void initViews() {
        topVideoHolder = findViewById(R.id.top_video_holder);
        titleBar = findViewById(R.id.feedui_rl_title_bar);

        View backButton = findViewById(R.id.feedui_iv_title_back);
        View moreButton = findViewById(R.id.feedui_iv_title_more_action);
        infoContainer = findViewById(R.id.feedui_rl_title_info_container);
        iconView = infoContainer.findViewById(R.id.feedui_sd_title_info_icon);
        tagNameView = infoContainer.findViewById(R.id.feedui_tv_title_info_tag);
        followLoading = infoContainer.findViewById(R.id.feedui_tv_title_info_follow_loading);
        followView = infoContainer.findViewById(R.id.feedui_tv_title_info_follow);
        publishView = findViewById(R.id.feedui_iv_tag_publish);

        // Starts out not loading, because updateFollowState only restyles the button while no load
        // is shown.
        followLoading.setLoading(false);
        followView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(TagDetailActivity.this)) {
                    ToastUtils.showResourceDefault(TagDetailActivity.this, R.string.error_poor_network_condition);
                    return;
                }
                // tagModel is only set by updateTagInfo, so clicks before the fragment reports a
                // model do nothing.
                if (tagFragment == null || tagModel == null) {
                    return;
                }
                // consumeBack receives the wanted new follow state. An unfollowed tag is followed
                // directly, while a followed tag asks for confirmation first. The spinner is shown
                // only when consumeBack returns true.
                if (!tagModel.isFollow()) {
                    if (tagFragment.consumeBack(!tagModel.isFollow())) {
                        followLoading.setLoading(true);
                    }
                } else {
                    new SettingDialogBuilder(TagDetailActivity.this)
                            .setTitleRes(R.string.feedui_cancel_follow_confirm)
                            .setPositiveListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // isFollow is read again when the user confirms, so the
                                    // requested state matches the model at that moment.
                                    if (tagFragment.consumeBack(!tagModel.isFollow())) {
                                        followLoading.setLoading(true);
                                    }
                                }
                            })
                            .setContentBackground(R.drawable.profile_setting_dialog_top_bg)
                            .create()
                            .show();
                }
            }
        });

        // Hidden and fully transparent, which matches infoVisible's initial false, so the first
        // fade-in starts from alpha 0.
        infoContainer.setAlpha(0f);
        infoContainer.setVisibility(View.GONE);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        publishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedCellContext feedCellContext = FeedUIService.getInstance().getCallback();
                if (feedCellContext != null && tagModel != null
                        && tagModel.getBaseHashtag() != null) {
                    // A false return marks the publish as pending, and onResume retries it after
                    // the user returns logged in.
                    publishPending = !feedCellContext.reportDislike(TagDetailActivity.this, sourceId, null,
                            tagModel.getBaseHashtag().getName(), "publish", "hashtag");
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through the overridden onBackPressed so an open detail fragment closes
                // before the activity does.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An invalid tag finishes the activity before any views, callbacks or fragment are set up.
        if (!checkTagArguments()) {
            finish();
            return;
        }
        FeedCellContext feedCellContext = FeedUIService.getInstance().getCallback();
        if (feedCellContext != null) {
            // sourceId stays 0 if no callback is set; the same value is used for registering and
            // removing feedListener.
            sourceId = feedCellContext.getCurrentCellId();
        }
        FeedCellService service = ServiceLocator.create(FeedCellService.class);
        if (service != null) {
            service.addCellCallback(sourceId, feedListener);
        }

        initViews();

        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment restored under this tag so no second copy is added. Arguments are set
        // on either the found or the new fragment.
        tagFragment = (TagDetailFragment) fm.findFragmentByTag("tag_detail_fragment");
        if (tagFragment == null) {
            tagFragment = new TagDetailFragment();
        }
        Bundle args = new Bundle();
        args.putLong("hashtag_id", hashtagId);
        args.putString("hashtag_name", hashtagName);
        tagFragment.setArguments(args);
        if (!tagFragment.isAdded()) {
            fm.beginTransaction()
                    .add(R.id.feedui_fl_fragment_container, tagFragment, "tag_detail_fragment")
                    .commit();
        }
    }

    @Override
    public PlayerEnvCallback getPlayerService() {
        if (videoPlayService == null) {
            videoPlayService = new VideoControllerListener(new VideoControllerView(this));
        }
        return videoPlayService;
    }

    @Override
    public FrameLayout getContainer() {
        return topVideoHolder;
    }

    /**
     * Applies the tag model and the title-info visibility. A different model instance rebinds the
     * icon and name and forces an immediate (unanimated) update. The same model only changes
     * visibility, with a fade unless immediate is true.
     */
    public void updateTagInfo(boolean visible, UserProfileModel tagModel, boolean immediate) {
        if (tagModel != null && tagModel.getBaseHashtag() != null) {
            if (this.tagModel != tagModel) {
                this.tagModel = tagModel;
                UserProfileModel.HashtagModel hashtagModel = tagModel.getBaseHashtag();
                if (hashtagModel.getIcon() != null) {
                    PlaceholderHelper.INSTANCE.setPlaceholderDrawable(iconView, R.drawable.feedui_bg_c5_4dp_corner);
                    FrescoHelper.display(iconView, hashtagModel.getIcon().toImageInfo());
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.feedui_hash_tag_name_prefix, hashtagModel.getName()));
                // The span ranges cover [0,1) with the hashtag typeface and [1,length) in bold.
                // For example, a 6-character string gets ranges 0–1 and 1–6.
                ssb.setSpan(new TypefaceStyleSpan(HashTagUtils.instance.getHashTagTypeface(this)), 0, 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 1, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                tagNameView.setText(ssb);
                // New content is shown at once, without fading, even if the caller asked for
                // animation.
                immediate = true;
            }
            if (!immediate && visible == infoVisible) {
                return;
            }
            if (immediate) {
                // Clears any follow spinner so updateFollowState can restyle the button for the
                // fresh state.
                followLoading.setLoading(false);
            }
            infoVisible = visible;
            if (visible) {
                updateFollowState(tagModel.isFollow());
            }
            // Cancels any running fade so the new target alpha and visibility take over.
            infoContainer.animate().cancel();
            if (immediate) {
                infoContainer.setAlpha(visible ? 1f : 0f);
                infoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else {
                // The view must be visible while it fades. GONE is applied only in the end
                // listener once a hide finishes, after 200 ms.
                infoContainer.setVisibility(View.VISIBLE);
                infoContainer.animate().setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        infoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }).alpha(visible ? 1f : 0f);
            }
        }
    }

    /**
     * Restyles the follow button unless a load is showing, then moves followLoading so it sits
     * right after the drawn tag text. Its position depends on the text's real line width, which is
     * only known after layout.
     */
    private void updateFollowState(boolean followed) {
        if (!followLoading.isLoading()) {
            if (followed) {
                followView.setText(R.string.feedui_already_follow);
                followView.setBackgroundResource(R.drawable.bg_c5_round_corner);
                followView.setTextColor(followView.getResources().getColor(R.color.c4));
            } else {
                followView.setText(R.string.feedui_follow);
                followView.setBackgroundResource(R.drawable.bg_c1_round_corner);
                followView.setTextColor(followView.getResources().getColor(R.color.c7));
            }
        }

        tagNameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout textLayout = tagNameView.getLayout();
                // The text may not be laid out yet; the listener stays registered and tries again
                // on the next layout pass.
                if (textLayout == null || textLayout.getLineCount() <= 0) {
                    // 可能布局还没开始
                    return;
                }
                // Removed after the first successful measure, so each call positions the spinner
                // once.
                tagNameView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Shift = tag left + padding + first-line width − loading left, plus tag end
                // margin and loading start margin. For example, with left 40, no padding, width
                // 120, loading left 60 and margins 8 and 4, the shift is 40+120−60+8+4 = 112 px.
                float textRight = tagNameView.getLeft() + tagNameView.getPaddingStart()
                        + textLayout.getLineWidth(0) + tagNameView.getPaddingEnd() - followLoading.getLeft();
                ViewGroup.LayoutParams lp = tagNameView.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    textRight += ((ViewGroup.MarginLayoutParams) lp).getMarginEnd();
                }
                lp = followLoading.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    textRight += ((ViewGroup.MarginLayoutParams) lp).getMarginStart();
                }
                followLoading.setTranslationX(textRight);
            }
        });
        // Requests a layout pass so the listener above gets a chance to run.
        tagNameView.requestLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (publishPending) {
            // The retry happens only for a logged-in user with a known tag; otherwise the pending
            // publish is dropped. It stays pending if reportDislike returns false again.
            if (userCenterService != null && userCenterService.isLogin()) {
                FeedCellContext feedCellContext = FeedUIService.getInstance().getCallback();
                if (feedCellContext != null && tagModel != null
                        && tagModel.getBaseHashtag() != null) {
                    publishPending = !feedCellContext.reportDislike(this, sourceId, null,
                            tagModel.getBaseHashtag().getName(), "publish", "hashtag");
                } else {
                    publishPending = false;
                }
            } else {
                publishPending = false;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoPlayerManager.getInstance().cleanEnv(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FeedCellService service = ServiceLocator.create(FeedCellService.class);
        if (service != null) {
            // Removes the same listener under the same sourceId used in onCreate.
            service.removeCellCallback(sourceId, feedListener);
        }
    }

    /**
     * Set in onCreate. The click handlers and feedListener null-check it because they can fire
     * around creation.
     */
    private TagDetailFragment tagFragment;

    @Override
    public void onBackPressed() {
        // closeDetailFragment returns true when it handled the back press; only otherwise does the
        // default behaviour run.
        if (!FeedDetailNavigator.instance.closeDetailFragment(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, long feedId) {
        // Tries to show the detail as a fragment in detail_fragment_container, and falls back to
        // opening an activity. The return value tells the caller which path was taken.
        boolean useFragment = FeedDetailNavigator.instance.openDetailFragment(this, R.id.detail_fragment_container, savedInstanceState, feedId);
        if (!useFragment) {
            FeedDetailNavigator.instance.openDetailActivity(this, savedInstanceState, feedId);
        }
        return useFragment;
    }

    @Override
    public void setPaused(boolean paused) {
        // The publish button and title bar are toggled only when the navigator reports it changed
        // the fragment's visibility.
        if (FeedDetailNavigator.instance.setFragmentVisible(this, tagFragment, paused)) {
            publishView.setVisibility(paused ? View.GONE : View.VISIBLE);
            titleBar.setVisibility(paused ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View getView() {
        return findViewById(R.id.activity_root_view);
    }

    /**
     * Forwards each clicked cell reported for sourceId to the fragment so it can refresh that
     * item.
     */
    private FeedCellObserver.CellClickCallback feedListener = new FeedCellObserver.CellClickCallback() {
        @Override
        public void onCellClick(long categoryId, AbsFeedCell item) {
            if (tagFragment != null) {
                tagFragment.onCellUpdated(item);
            }
        }
    };

    private long sourceId;

    /**
     * Set when a publish attempt from the button returns false, and cleared in onResume after a
     * retry or when it cannot be retried.
     */
    private boolean publishPending;

    private UserProfileModel tagModel;
}
