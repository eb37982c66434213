/*
 * Shows a user's profile page: a header with avatar, name and a follow button, with the feed shown
 * by a ProfileFragment added to the container. The user id from the intent feeds a
 * ProfileViewModel whose user info LiveData is observed and bound into the header. It also serves
 * as the video host, lending a container and a lazily made player service, and lets
 * DetailNavigator show, restore and remove detail pages, which decide what back and pause do.
 * initViewModel runs before initViews, but LiveData only delivers once the activity is started, so
 * the header views exist when bindUserInfo first runs.
 */
package com.evsaria.android.module.profile.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.ss.android.image.ImageInfo;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.i_accuse.AccuseService;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.module.profile.DetailNavigator;
import com.evsaria.android.module.profile.ProfileReporter;
import com.evsaria.android.module.profile.R;
import com.evsaria.android.module.profile.UserUtils;
import com.evsaria.android.module.profile.viewmodel.ProfileViewModel;
import com.evsaria.android.module.profile.widget.TouchAreaUtil;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPersistence;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.ui.VideoControllerListener;
import com.evsaria.superb.video.ui.VideoControllerView;
import com.evsaria.superb.video.view2.VideoHost;
import com.evsaria.superb.video.view2.VideoViewProvider;

public class ProfileActivity extends BaseActivity implements View.OnClickListener, FeedCellPersistence, VideoViewProvider, VideoHost {
    protected long userId;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView followButton;
    private ImageView settingsButton;
    private ImageView backButton;
    private LinearLayout titleBar;
    private ProfileViewModel viewModel;
    private ProfileFragment profileFragment;
    /**
     * Created on first request by getPlayerService and reused afterwards.
     */
    private PlayerEnvCallback videoService;
    private FrameLayout videoContainer;
    private ViewGroup headerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
        initViews();
    }

    private boolean initViewModel() {
        Intent data = getIntent();
        if (data != null) {
            userId = data.getLongExtra("user_id", -1);
            // Without a positive id no view model is made and no user info is loaded; the header
            // keeps its default state.
            if (userId > 0) {
                ProfileViewModel.ProfileViewModelFactory factory = new ProfileViewModel.ProfileViewModelFactory(userId);
                viewModel = ViewModelProviders.of(this, factory).get(ProfileViewModel.class);
                viewModel.loadUserInfo(true).observe(this, new Observer<UserInfo>() {
                    @Override
                    public void onChanged(UserInfo userInfo) {
                        bindUserInfo(userInfo);
                    }
                });
                return true;
            }
        }
        return false;
    }

    private void initViews() {
        videoContainer = findViewById(R.id.top_video_holder);

        headerLayout = findViewById(R.id.profile_header_layout);
        backButton = findViewById(R.id.iv_left_btn);
        TouchAreaUtil.expandTouchArea(backButton, 0, 0, 20, 0);
        backButton.setOnClickListener(this);
        settingsButton = findViewById(R.id.iv_right);
        // Hidden when viewing your own profile, since it opens the report dialog.
        settingsButton.setVisibility(UserUtils.isCurrentUser(userId) ? View.GONE : View.VISIBLE);
        settingsButton.setOnClickListener(this);

        avatarView = findViewById(R.id.iv_head_image);
        nameView = findViewById(R.id.tv_name);
        followButton = findViewById(R.id.tv_following);
        // Enlarges the follow button's touch area by 20 on two sides.
        TouchAreaUtil.expandTouchArea(followButton, 20, 20, 0, 0);
        if (UserUtils.isCurrentUser(userId)) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
        titleBar = findViewById(R.id.ll_scorll_title_bar);
        followButton.setOnClickListener(this);
        // Called with null to set the initial button text before user info arrives.
        updateFollowButton(null);
        showProfileFragment();
    }

    private void bindUserInfo(UserInfo userInfo) {
        // userInfo must not be null here; the avatar is skipped when the user has none.
        ImageModel iconImage = userInfo.getAvatar();
        if (iconImage != null) {
            if (!TextUtils.isEmpty(iconImage.getUri())) {
                // The raw URI is set only when non-empty, and the full ImageInfo is then handed to
                // FrescoHelper for display.
                avatarView.setImageURI(iconImage.getUri());
            }

            ImageInfo avatar = iconImage.toImageInfo();
            FrescoHelper.display(avatarView, avatar);
        }
        nameView.setText(userInfo.getName());
        updateFollowButton(userInfo);
    }

    public void setTitleBarVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateFollowButton(UserInfo userInfo) {
        // For the current user the button becomes edit profile, and its selected state is left as
        // it was.
        if (UserUtils.isCurrentUser(userInfo)) {
            followButton.setText(getResources().getString(R.string.label_btn_edit_profile));
        } else if (userInfo != null && userInfo.isFollowing()) {
            followButton.setSelected(true);
            followButton.setText(getResources().getString(R.string.label_has_following));
        } else {
            followButton.setSelected(false);
            followButton.setText(getResources().getString(R.string.label_userui_following));
        }
    }

    private void showProfileFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated the FragmentManager already holds the fragment under
        // this tag, so it is reused instead of building a second one.
        profileFragment = (ProfileFragment) fm.findFragmentByTag("s_profile");
        if (profileFragment == null) {
            profileFragment = ProfileFragment.newInstance(userId);
        }
        // Adding only when not already added avoids putting the same fragment into the container
        // twice.
        if (profileFragment != null && !profileFragment.isAdded()) {
            fm.beginTransaction().add(R.id.container, profileFragment, "s_profile").commit();
        }
    }

    @Override
    public PlayerEnvCallback getPlayerService() {
        if (null == videoService) {
            videoService = new VideoControllerListener(new VideoControllerView(this));
        }
        return videoService;
    }

    @Override
    public FrameLayout getContainer() {
        return videoContainer;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity_profile;
    }

    @Override
    public void onClick(View v) {
        // The follow button here only dismisses the fragment's edit guide.
        if (v.getId() == R.id.tv_following) {
            if (profileFragment != null) {
                profileFragment.dismissEditGuide();
            }
        } else if (v.getId() == R.id.iv_right) {
            openAccuse();
        } else if (v.getId() == R.id.iv_left_btn) {
            onBackPressed();
        }
    }

    private void openAccuse() {
        // The click is reported before the dialog opens, even when the service is unavailable.
        ProfileReporter.reportDetailClick(userId, "settings");
        AccuseService service = ServiceLocator.create(AccuseService.class);
        if (service != null) {
            service.openAccuseDialog(this, userId);
        }
    }

    @Override
    public View getView() {
        return findViewById(R.id.activity_root_view);
    }

    @Override
    public void onBackPressed() {
        // A shown detail fragment is removed first; the activity handles back itself only when
        // there was none.
        if (DetailNavigator.INSTANCE.removeDetailFragment(this) == false) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the player's environment for this host whenever the activity is no longer
        // visible.
        VideoPlayerManager.getInstance().cleanEnv(this);
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, long feedCellId) {
        // Tries to show the detail inside this activity's container first and opens a separate
        // detail page only when that fails; the return value says whether it was shown in place.
        boolean result = DetailNavigator.INSTANCE.showDetailInContainer(this, R.id.detail_fragment_container,
                savedInstanceState, feedCellId);
        if (!result) {
            DetailNavigator.INSTANCE.openDetailPage(this, savedInstanceState, feedCellId);
        }
        return result;
    }

    @Override
    public void setPaused(boolean isPaused) {
        // The header is hidden while paused and shown again on resume, but only when the navigator
        // reports that it changed the main fragment's visibility.
        if (profileFragment != null && DetailNavigator.INSTANCE.setMainFragmentVisible(this,
                profileFragment, isPaused)) {
            headerLayout.setVisibility(isPaused ? View.GONE : View.VISIBLE);
        }
    }
}
