/*
 * Renders the top of the user's own profile page: avatar, name and the following, fans and liked
 * counts, with taps leading to the profile, following and fans pages. Every constructor inflates
 * the header into this layout and wires the clicks. Data arrives only through observeUserInfo,
 * whose observer stores the profile schema and calls updateUserInfo to refresh the login flag, the
 * user id and the views. onClick logs each tap, and each navigation method then calls checkLogin,
 * which opens the login route and cancels the action while the cached login flag is false.
 */
package com.evsaria.android.base.profile.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.image.ImageInfo;
import com.evsaria.android.base.R;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.profile.tracker.ProfileClickTracker;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.ies.servicemanager.ServiceManager;
import com.evsaria.router.Router;

/**
 * 个人中心主页头部
 */
public class MyProfileHeaderLayout extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout titleBar;
    private SimpleDraweeView avatarView;
    private TextView nameText;
    private TextView likedNumText;
    private TextView followingNumText;
    private TextView fansNumText;
    private LinearLayout homepageLayout;
    private LinearLayout followingLayout;
    private LinearLayout fansLayout;
    private LinearLayout likedLayout;
    private TextView nameClickText;

    private ProfileClickTracker clickLogger;

    private LiveData<UserInfo> userInfoLiveData;

    /**
     * Cached from UserCenterService on each update and false until the first one. Every navigation
     * decision uses this value rather than asking the service again.
     */
    private boolean isLoggedIn;
    private long userId;
    /**
     * Route opened by the avatar, name, homepage and title bar taps. When it is empty or null,
     * those taps do nothing for a logged-in user.
     */
    private String profileSchema;

    private Context context;

    public MyProfileHeaderLayout(Context context) {
        super(context);
        initViews(context, this);
    }

    public MyProfileHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, this);
    }

    public MyProfileHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, this);
    }

    public void initViews(Context context, View view) {
        clickLogger = new ProfileClickTracker();
        this.context = context;

        LayoutInflater.from(getContext()).inflate(R.layout.profile_my_header, this);

        titleBar = view.findViewById(R.id.profile_rl_my_titlebar);
        avatarView = view.findViewById(R.id.profile_sv_my_portrait);
        nameText = view.findViewById(R.id.profile_tx_my_name);
        likedNumText = view.findViewById(R.id.profile_tx_my_liked_num);
        followingNumText = view.findViewById(R.id.profile_tx_my_following_Num);
        fansNumText = view.findViewById(R.id.profile_tx_my_fans_num);
        homepageLayout = view.findViewById(R.id.profile_ll_my_homepage);
        followingLayout = view.findViewById(R.id.profile_ll_my_following);
        fansLayout = view.findViewById(R.id.profile_ll_my_fans);
        likedLayout = view.findViewById(R.id.profile_ll_my_liked);
        nameClickText = view.findViewById(R.id.profile_tx_my_name);

        // Placeholder avatar, loaded through a res URI built from the drawable id. The same URI is
        // restored when the user is logged out.
        avatarView.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.ic_default_avatar)).build());
        avatarView.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        homepageLayout.setOnClickListener(this);
        likedLayout.setOnClickListener(this);
        nameClickText.setOnClickListener(this);
        titleBar.setOnClickListener(this);
    }

    private void updateUserInfo(UserInfo info) {
        UserCenterService userCenterService = ServiceManager.getService(UserCenterService.class);
        if (userCenterService != null) {
            // If the service is unavailable, the previous login flag is kept.
            isLoggedIn = userCenterService.isLogin();
        }
        if (info != null) {
            // userId is taken from any non-null info, whether or not the user is logged in.
            userId = info.getId();
        }
        if (isLoggedIn) {
            // When logged in but given no info, the views keep whatever they last showed.
            if (info != null) {
                ImageModel avatar = info.getAvatar();
                if (avatar != null) {
                    // The plain URI is set first, and FrescoHelper.display is then given the full
                    // image info from the same model.
                    if (!TextUtils.isEmpty(avatar.getUri())) {
                        avatarView.setImageURI(avatar.getUri());
                    }
                    ImageInfo imageInfo = avatar.toImageInfo();
                    FrescoHelper.display(avatarView, imageInfo);
                }
                homepageLayout.setVisibility(VISIBLE);
                nameText.setText(info.getName());
                followingNumText.setText(formatCount(info.getFollowingCount()));
                fansNumText.setText(formatCount(info.getFollowersCount()));
                likedNumText.setText(formatCount(info.getLikeCount()));
                // The liked entry is clickable only when logged out. onClick has no branch for its
                // id, so a tap there is only tracked.
                likedLayout.setClickable(false);
            }
        } else {
            homepageLayout.setVisibility(GONE);
            avatarView.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.ic_default_avatar)).build());
            nameText.setText(R.string.profile_tx_my_login);
            followingNumText.setText(R.string.profile_my_logout_item_num);
            fansNumText.setText(R.string.profile_my_logout_item_num);
            likedNumText.setText(R.string.profile_my_logout_item_num);
            likedLayout.setClickable(true);
        }
    }

    private String formatCount(int count) {
        if (count < 0) {
            count = 0;
        }
        // Counts under 1000 are shown as they are, and larger ones in thousands with one decimal.
        // Examples: 999 gives 999, 1234 gives 1.2k, 15000 gives 15.0k, and a negative count
        // becomes 0.
        return count < 1000 ? Integer.toString(count) : String.format("%.1fk", count / 1000f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every tap on a registered view is tracked before dispatch, including taps that then stop
        // at the login check.
        clickLogger.trackClick(id);
        if (id == R.id.profile_ll_my_homepage || id == R.id.profile_rl_my_titlebar) {
            openPersonalInfo();
        } else if (id == R.id.profile_sv_my_portrait || id == R.id.profile_tx_my_name) {
            openAvatar();
        } else if (id == R.id.profile_ll_my_following) {
            openFollowing();
        } else if (id == R.id.profile_ll_my_fans) {
            openFans();
        }
    }

    private boolean checkLogin(String source) {
        if (!isLoggedIn) {
            // Opens the login route, tagged with where the tap came from, and returns false so the
            // caller stops. A logged-in user passes straight through.
            Router.route(context, "//user/login")
                    .withParam("enter_from", "my_profile")
                    .withParam("source", source)
                    .open();
        }
        return isLoggedIn;
    }

    public void openPersonalInfo() {
        if (!checkLogin("personal_info")) {
            return;
        }
        if (!TextUtils.isEmpty(profileSchema)) {
            Router.route(context, profileSchema).open();
        }
    }

    public void openAvatar() {
        if (!checkLogin("avatar")) {
            return;
        }
        if (!TextUtils.isEmpty(profileSchema)) {
            Router.route(context, profileSchema).open();
        }
    }

    public void openFollowing() {
        if (!checkLogin("my_follow")) {
            return;
        }
        Bundle bundle = new Bundle();
        // Passes the id from the last update, which stays 0 until some info has supplied one.
        bundle.putLong("user_id", userId);
        Router.route(context,
                "//user/my_follow")
                .withBundle(bundle)
                .open();
    }

    public void openFans() {
        if (!checkLogin("my_fans")) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        Router.route(context,
                "//user/my_funs")
                .withBundle(bundle)
                .open();
    }

    public void observeUserInfo(LifecycleOwner lifecycleOwner, LiveData<UserInfo> liveData) {
        this.userInfoLiveData = liveData;
        this.userInfoLiveData.observe(lifecycleOwner, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                bindUserInfo(userInfo);
            }

            public void bindUserInfo(UserInfo userInfo) {
                // The schema is stored before updateUserInfo so that the navigation methods use
                // the value from the latest emission.
                profileSchema = userInfo.getProfileSchema();
                updateUserInfo(userInfo);
            }
        });
    }
}
