/*
 * Renders a profile header and handles its buttons. After construction, bind adds two LiveData
 * observers. User updates go through bindUser, which fills every field and stores the user.
 * Moments-count updates go through refreshMomentsTip, which replaces the spinner started in bind
 * with the empty-moments tip or hides the tip area. The stored user is state shared by the click
 * actions, the follow and unfollow calls and the gallery, and updateFollowState writes the follow
 * flag back into it. A name tip popup can be shown under the action button and dismisses itself
 * after five seconds.
 */
package com.evsaria.android.module.profile.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.image.ImageInfo;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.mi.usercenter.ResultCallback;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.module.profile.ProfileReporter;
import com.evsaria.android.module.profile.R;
import com.evsaria.android.module.profile.UserUtils;
import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.uikit.animation.CommonLoadingAnimator;
import com.evsaria.android.uikit.animation.Interpolators;
import com.evsaria.android.uikit.base.LoadingLayout;
import com.evsaria.android.uikit.base.SettingDialogBuilder;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.router.Router;

import java.util.ArrayList;

public class ProfileUserView extends RelativeLayout implements View.OnClickListener {

    private Activity activity;
    private LifecycleOwner lifecycleOwner;

    /**
     * Null until the first user update. The click actions do nothing without it, except that the
     * edit button still checks the network first.
     */
    private UserInfo userInfo;

    /**
     * True only when the bound user is the current user and still has a default name. It records
     * that the tip is wanted, not that the popup is on screen.
     */
    private boolean nameTipShown;
    private LayoutInflater layoutInflater;

    private SimpleDraweeView avatarView;
    private ImageView genderIcon;
    private TextView nameView;
    private TextView cityView;
    private TextView genderView;

    private TextView editBtn;
    private FrameLayout editBtnLayout;
    private LoadingLayout loadingLayout;
    private TextView likedNumView;
    private TextView followingNumView;
    private TextView followedNumView;
    private TextView momentsNumView;
    private TextView descriptionView;
    private LinearLayout momentsNullTip;
    private FrameLayout tipContainer;
    private TextView noMomentsView;

    /**
     * Main-looper handler used only to schedule the name tip's auto-dismiss.
     */
    private Handler handler;
    /**
     * Holds the most recent name tip popup; each showNameTip call replaces it.
     */
    private PopupWindow popupWindow;

    private LiveData<UserInfo> userLiveData;
    private LiveData<Integer> momentsCountLiveData;

    /**
     * Latest moments count from LiveData; refreshMomentsTip clamps it to zero or more.
     */
    private int momentsCount;

    /**
     * Shows the spinner inside tipContainer from bind until the first moments count arrives.
     */
    private CommonLoadingAnimator loadingAnimator;

    public ProfileUserView(Activity activity, LifecycleOwner lifecycleOwner) {
        super(activity);

        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);

        // Inflating with this view as root attaches the layout as its children, so the root passed
        // on is this view itself.
        init(lifecycleOwner, layoutInflater.inflate(R.layout.profile_include_user_view, this));
    }

    private void init(LifecycleOwner lifecycleOwner, View rootView) {
        this.lifecycleOwner = lifecycleOwner;

        handler = new Handler(Looper.getMainLooper());

        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.iv_head_image);
        avatarView.setOnClickListener(this);
        nameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        cityView = (TextView) rootView.findViewById(R.id.tv_user_city);
        genderView = (TextView) rootView.findViewById(R.id.tv_user_gender);
        genderIcon = (ImageView) rootView.findViewById(R.id.iv_gender_icon);
        editBtn = (TextView) rootView.findViewById(R.id.btn_edit_user_profile);
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loading_layout);
        editBtn.setOnClickListener(this);
        editBtnLayout = (FrameLayout) rootView.findViewById(R.id.fl_edit_btn_layout);
        likedNumView = (TextView) rootView.findViewById(R.id.tv_user_liked_num);
        likedNumView.setOnClickListener(this);
        // Grows the hit area by 40 px above and by 60 px below, left and right, once the parent
        // runs the posted task.
        TouchAreaUtil.expandTouchArea(likedNumView, 40, 60, 60, 60);
        followingNumView = (TextView) rootView.findViewById(R.id.tv_user_following_num);
        followingNumView.setOnClickListener(this);
        TouchAreaUtil.expandTouchArea(followingNumView, 40, 60, 60, 60);
        followedNumView = (TextView) rootView.findViewById(R.id.tv_user_followed_num);
        followedNumView.setOnClickListener(this);
        TouchAreaUtil.expandTouchArea(followedNumView, 40, 60, 60, 60);
        momentsNumView = (TextView) rootView.findViewById(R.id.tv_moments_num);
        momentsNumView.setText(activity.getResources().getString(R.string.label_userui_moments_num));
        descriptionView = (TextView) rootView.findViewById(R.id.tv_user_description);
        momentsNullTip = (LinearLayout) rootView.findViewById(R.id.ll_moments_null_tip);
        tipContainer = (FrameLayout) rootView.findViewById(R.id.fl_tip_container);
        // Stays hidden until bind shows the spinner in it.
        tipContainer.setVisibility(View.GONE);
        noMomentsView = (TextView) rootView.findViewById(R.id.tv_no_moments);
        // bindViews runs from the constructor, so userInfo is always null here. bindUser sets this
        // text again once the user is known.
        if (UserUtils.isCurrentUser(userInfo)) {
            noMomentsView.setText(activity.getResources().getString(R.string.tip_my_profile_no_moments));
        } else {
            noMomentsView.setText(activity.getResources().getString(R.string.tip_other_profile_no_moments));
        }
        loadingAnimator = new CommonLoadingAnimator();
        // Sets the button's starting look before any user is known.
        updateFollowState(false);
    }

    public void refresh() {
        if (userInfo != null) {
            bindUser(userInfo);
        }
    }

    public void bind(LiveData<UserInfo> userLiveData, LiveData<Integer> momentsCountLiveData) {
        this.userLiveData = userLiveData;
        this.momentsCountLiveData = momentsCountLiveData;

        // The spinner shows first so the tip area is not blank while the count loads. Only a
        // moments-count update hides it.
        showLoading();

        this.userLiveData.observe(lifecycleOwner, new Observer<UserInfo>() {
            @Override
            public void onChanged(@Nullable UserInfo userInfo) {
                bindUser(userInfo);
            }
        });

        this.momentsCountLiveData.observe(lifecycleOwner, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer momentsCount) {
                ProfileUserView.this.momentsCount = momentsCount;
                // False lets the tip and the spinner update right away.
                refreshMomentsTip(false);
            }
        });
    }

    /**
     * Fills every header field from the user. It also stores the user, which later clicks and
     * updateFollowState read. It sets only the moments tip's text and never its visibility,
     * because the count comes only from the other LiveData.
     */
    private void bindUser(UserInfo user) {
        this.nameTipShown = UserUtils.isCurrentUser(user) && user.isDefaultName();


        this.userInfo = user;
        noMomentsView.setText(activity.getResources().getString(UserUtils.isCurrentUser(user) ? R.string.tip_my_profile_no_moments : R.string.tip_other_profile_no_moments));

        ImageModel avatar = user.getAvatar();
        if (avatar != null) {
            // An empty URI skips setImageURI, but FrescoHelper.display still runs with the
            // ImageInfo built from the model.
            if(!TextUtils.isEmpty(avatar.getUri())) {
                avatarView.setImageURI(avatar.getUri());
            }
            ImageInfo avatarImageInfo = avatar.toImageInfo();
            FrescoHelper.display(avatarView, avatarImageInfo);
        }
        nameView.setText(user.getName());
        if (TextUtils.isEmpty(user.getCity())) {
            cityView.setText(getResources().getString(R.string.label_userui_unknow));
        } else {
            cityView.setText(user.getCity());
        }

        // 1 and 2 select the male and female icon and label. Any other value, 0 included, shows
        // the unknown ones.
        int gender = user.getGender();
        if (gender == 1) {
            genderIcon.setImageResource(R.drawable.icon_male);
            genderView.setText(getResources().getString(R.string.label_userui_gender_male));
        } else if (gender == 2) {
            genderIcon.setImageResource(R.drawable.icon_female);
            genderView.setText(getResources().getString(R.string.label_userui_gender_female));
        } else {
            genderIcon.setImageResource(R.drawable.icon_unknow);
            genderView.setText(getResources().getString(R.string.label_userui_gender_unknow));
        }
        // Also writes the flag into the stored user, which editProfile later reads to choose
        // between follow and unfollow.
        updateFollowState(user.isFollowing());

        likedNumView.setText(formatCount(user.getLikeCount()));
        followedNumView.setText(formatCount(user.getFollowersCount()));
        followingNumView.setText(formatCount(user.getFollowingCount()));

        if (TextUtils.isEmpty(user.getDescription())) {
            descriptionView.setVisibility(GONE);
        } else {
            descriptionView.setVisibility(VISIBLE);
            descriptionView.setText(user.getDescription());
        }

        // True only clamps the stored count. Showing or hiding the tip is left to the moments
        // LiveData, so a user update cannot hide the spinner early.
        refreshMomentsTip(true);
    }

    /**
     * Clamps negatives to 0 and shows values below 1000 as they are; anything else becomes
     * thousands with one decimal: 999 -> "999", 1234 -> "1.2k", 15600 -> "15.6k".
     */
    private String formatCount(int count) {
        if (count < 0) {
            count = 0;
        }

        return count < 1000 ? Integer.toString(count) : String.format("%.1fk", count / 1000f);
    }


    /**
     * Clamps the count to at least zero, so -3 becomes 0 and then shows the empty tip. Only with
     * the flag false does it also redraw the tip.
     */
    private void refreshMomentsTip(boolean excetionSilence) {
        if (momentsCount <= 0) {
            momentsCount = 0;
        }

        if (!excetionSilence) {
            updateMomentsTip(momentsCount);
        }
    }

    /**
     * Stops the spinner, then shows the empty tip for 0 and collapses the whole container
     * otherwise. The empty tip was made invisible by showLoading, so it must be set visible again
     * here.
     */
    private void updateMomentsTip(int momentsCount) {
        loadingAnimator.hide();
        if (momentsCount == 0) {
            tipContainer.setVisibility(View.VISIBLE);
            momentsNullTip.setVisibility(View.VISIBLE);
        } else {
            tipContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the five views given this listener in bindViews reach here, and the liked count
        // does nothing.
        int id = v.getId();
        if (id == R.id.btn_edit_user_profile) {
            editProfile();
        } else if (id == R.id.tv_user_liked_num) {
            onLikeCountClick();
        } else if (id == R.id.tv_user_following_num) {
            openMyFollow();
        } else if (id == R.id.tv_user_followed_num) {
            openMyFans();
        } else if (id == R.id.iv_head_image) {
            openAvatarGallery();
        }
    }

    private void openAvatarGallery() {
        if (userInfo != null) {
            ProfileReporter.reportDetailClick(userInfo.getId(), "avatar");

            ArrayList<ImageModel> images = new ArrayList<>();
            ImageModel largeAvatar = userInfo.getLargeAvatar();
            // Prefers the large avatar when it has at least one URL and falls back to the small
            // one otherwise. The gallery gets a single image.
            boolean hasUrl = largeAvatar != null && largeAvatar.getUrlList().size() > 0;
            if (hasUrl) {
                images.add(largeAvatar);
            } else {
                images.add(userInfo.getAvatar());
            }
            openGallery(activity, images);
        }
    }

    /**
     * Returns the measured size placed at the window position. For example, left 20, top 300 and a
     * 96 by 96 size give Rect(20, 300, 116, 396). Returns null for a null view.
     */
    public static Rect getViewRect(View view) {
        if (view == null) {
            return null;
        }

        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Rect rect = new Rect(location[0], location[1], location[0] + width, location[1] + height);
        return rect;
    }

    public void openGallery(Context context, ArrayList<ImageModel> images) {
        // The avatar's rect gives the gallery the start point of its entrance animation; only_save
        // is passed as true.
        Router.open(context, "//image/gallery")
                .withValue("images", images)
                .withValue("only_save", true)
                .withValue("anim_entrance_view_rect", getViewRect(avatarView))
                .open();
    }

    /**
     * One button serves two roles: edit for the current user, and follow or unfollow for others.
     * The network is checked first, and without it only a toast shows, even when no user is bound.
     */
    public void editProfile() {
        if (!NetworkUtils.isNetworkAvailable(AppInfo.getInstance().getApplication())) {
            ToastUtils.showResourceDefault(AppInfo.getInstance().getApplication(), R.string.error_poor_network_condition);
        } else {
            if (userInfo != null) {
                ProfileReporter.reportDetailClick(userInfo.getId(), "profile_edit");
            }
            final UserCenterService userCenterService = ServiceLocator.create(UserCenterService.class);
            if (userInfo != null) {
                if (UserUtils.isCurrentUser(userInfo)) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("user_id", userInfo.getId());
                    Router.open(activity, "//user/profile/edit")
                            .withBundle(bundle)
                            .open();
                } else {
                    // When not logged in, opens the login route tagged with where the follow came
                    // from.
                    if (!userCenterService.isLogin()) {
                        Router.open(activity, "//user/login")
                                .withValue("enter_from", "other_profile_detail")
                                .withValue("source", "follow")
                                .open();
                    } else if (userInfo.isFollowing()) {
                        showCancelFollowDialog();
                    } else {
                        // Loading covers the button until the callback, which clears it on success
                        // and on failure alike.
                        loadingLayout.setLoading(true);
                        userCenterService.loadUserFeed(1, userInfo.getId(), new ResultCallback<Void>() {
                            @Override
                            public void onResult(ApiResult<Void> result) {
                                // Success switches the button to the following state and stores
                                // that state in userInfo. Failure only shows a toast.
                                if (result.isSuccess()) {
                                    updateFollowState(true);
                                } else {
                                    ToastUtils.showResourceDefault(AppInfo.getInstance().getApplication(), R.string.profile_follow_failed);
                                }
                                loadingLayout.setLoading(false);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Confirm dialog for unfollowing. Only the positive button acts, using the same loading and
     * callback pattern, with the state set back to false on success.
     */
    private void showCancelFollowDialog() {
        new SettingDialogBuilder(activity)
                .setTitleRes(R.string.tip_cancel_following)
                .setPositiveText(activity.getResources().getString(R.string.label_cancel_following))
                .setNegativeText(activity.getResources().getString(R.string.label_close))
                .setPositiveListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingLayout.setLoading(true);
                        ServiceLocator.create(UserCenterService.class).loadFollowing(1, userInfo.getId(), new ResultCallback<Void>() {
                            @Override
                            public void onResult(ApiResult<Void> result) {
                                if (result.isSuccess()) {
                                    updateFollowState(false);
                                } else {
                                    ToastUtils.showResourceDefault(AppInfo.getInstance().getApplication(), R.string.profile_cancel_follow_failed);
                                }
                                loadingLayout.setLoading(false);
                            }
                        });
                    }
                })
                .create().show();
    }

    /**
     * Updates the stored user before choosing a look, so later clicks see the new state. The
     * current user always gets the plain edit label. Others get bold, unselected text when not
     * following and normal, selected text when following.
     */
    public void updateFollowState(boolean following) {
        if (userInfo != null) {
            userInfo.setFollowing(following);
        }
        if (UserUtils.isCurrentUser(userInfo)) {
            editBtn.setText(getResources().getString(R.string.label_btn_edit_profile));
            editBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            if (!following) {
                editBtn.setSelected(false);
                editBtn.setText(getResources().getString(R.string.label_userui_following));
                editBtn.setTextColor(getResources().getColor(R.color.c7));
                editBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                editBtn.setSelected(true);
                editBtn.setTextColor(getResources().getColor(R.color.c4));
                editBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                editBtn.setText(getResources().getString(R.string.label_has_following));
            }
        }

    }

    private void onLikeCountClick() {
        // 点赞数点击无跳转
    }

    private void openMyFollow() {
        if (userInfo != null) {
            ProfileReporter.reportDetailClick(userInfo.getId(), "my_follow");
            // Passes the shown user's id, so the list opened belongs to that profile.
            Bundle bundle = new Bundle();
            bundle.putLong("user_id", userInfo.getId());
            Router.open(activity, "//user/my_follow")
                    .withBundle(bundle)
                    .open();
        }
    }

    private void openMyFans() {
        if (userInfo != null) {
            ProfileReporter.reportDetailClick(userInfo.getId(), "my_fans");
            // Like openMyFollow, this passes the shown user's id and uses the route exactly as
            // written.
            Bundle bundle = new Bundle();
            bundle.putLong("user_id", userInfo.getId());
            Router.open(activity, "//user/my_funs")
                    .withBundle(bundle)
                    .open();
        }
    }

    private void showLoading() {
        tipContainer.setVisibility(View.VISIBLE);
        // INVISIBLE hides the empty tip but keeps its space, so the spinner takes the same area
        // the tip will use.
        momentsNullTip.setVisibility(View.INVISIBLE);
        loadingAnimator.show(activity, tipContainer, CommonLoadingAnimator.AnimType.ANIM_SMALL);
    }

    public void hideNameTip() {
        // Any exception from dismiss is swallowed, so the delayed auto-hide cannot crash.
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } catch (Exception ignored) {
        }
    }


    public boolean isNameTipShown() {
        return nameTipShown;
    }

    public boolean showNameTip() {

        boolean showSuccess = false;
        // Returns false and shows nothing while the button is not attached to a window, because
        // the popup needs it as an anchor.
        if (layoutInflater != null && editBtn.isAttachedToWindow()) {
            popupWindow = new PopupWindow();
            TextView tipView = (TextView) layoutInflater.inflate(R.layout.profile_name_tip, null);
            tipView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                }
            });
            popupWindow.setContentView(tipView);

            int popupWidth = getResources().getDimensionPixelSize(R.dimen.profile_edit_cell_width);

            popupWindow.setWidth(popupWidth);
            popupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.profile_edit_cell_height));
            popupWindow.setOutsideTouchable(true);
            // The x offset centres the popup under the button. A 300 px popup over a 200 px button
            // gives -(300 - 200) / 2 = -50.
            popupWindow.showAsDropDown(editBtn, -(popupWidth - editBtn.getMeasuredWidth()) / 2, 0);
            showSuccess = true;

            // Fades in and scales from 0.6 to 1 on both axes over 100 ms, with an elastic curve on
            // the scale.
            ObjectAnimator alphaAlongAnim = ObjectAnimator.ofFloat(tipView, "alpha", 0.0f, 1f).setDuration(100);
            alphaAlongAnim.start();
            ObjectAnimator scaleAlongXAnim = ObjectAnimator.ofFloat(tipView, "scaleX", 0.6f, 1.0f).setDuration(100);
            scaleAlongXAnim.setInterpolator(Interpolators.elastic(0.82f));
            scaleAlongXAnim.start();

            ObjectAnimator scaleAlongYAnim = ObjectAnimator.ofFloat(tipView, "scaleY", 0.6f, 1.0f).setDuration(100);
            scaleAlongYAnim.setInterpolator(Interpolators.elastic(0.82f));
            scaleAlongYAnim.start();

            // Each call posts its own task, and the task dismisses whatever popup the field holds
            // when it runs, 5000 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideNameTip();
                }
            }, 5000);
        }
        return showSuccess;
    }

    public int getEditBtnOffsetY() {
        // Vertical centre of the button in its parent's coordinates. A bottom of 140 and a height
        // of 40 give 120.
        return editBtn.getBottom() - editBtn.getHeight() / 2;
    }

    /**
     * Unlike hideNameTip, this lets exceptions from dismiss propagate.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
