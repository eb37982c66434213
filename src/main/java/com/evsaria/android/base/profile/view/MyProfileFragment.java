/*
 * Lays out the header and six rows, sends row taps to router paths, and keeps the header's user
 * data fresh. onCreateView makes this fragment the click listener of every row. onActivityCreated
 * gets the user-centre service, builds MyViewModel for the current user id and lets the header
 * observe its user info. onResume asks the model to refresh. Each click is tracked first and then
 * routed.
 */
package com.evsaria.android.base.profile.view;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.base.R;
import com.evsaria.android.base.profile.tracker.ProfileClickTracker;
import com.evsaria.android.base.profile.viewmodel.MyViewModel;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.ies.servicemanager.ServiceManager;
import com.evsaria.ies.uikit.base.BaseFragment;
import com.evsaria.router.Router;

/**
 * The "mine" tab of the main screen: the user header and the rows publish, collection, comments,
 * messages, settings and feedback. Rows about the user's own content need a login first.
 */
public class MyProfileFragment extends BaseFragment implements View.OnClickListener {

    private MyProfileHeaderLayout headerLayout;
    private MyViewModel viewModel;
    private ProfileClickTracker clickTracker = new ProfileClickTracker();
    private UserCenterService userCenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_my_fragment, container, false);
        headerLayout = view.findViewById(R.id.profile_my_header_layout);
        // Every id here must exist in profile_my_fragment, or findViewById returns null and
        // setOnClickListener throws.
        int[] rows = {R.id.profile_ll_my_contribute, R.id.profile_ll_my_collection, R.id.profile_ll_my_comment,
                R.id.profile_ll_my_message, R.id.profile_ll_my_setting, R.id.profile_ll_my_feedback};
        for (int row : rows) {
            view.findViewById(row).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userCenter = ServiceManager.create(UserCenterService.class);
        // The user id is read once here, so the model is built for whoever is signed in when the
        // activity is created.
        viewModel = ViewModelProviders.of(this, new MyViewModel.MyViewModelFactory(userCenter.getCurrentUserId()))
                .get(MyViewModel.class);
        headerLayout.observeUserInfo(this, viewModel.getUserInfo());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onActivityCreated has set viewModel, so returning from a
        // routed page reloads the header data.
        viewModel.refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        clickTracker.trackClick(id);
        // Read on each click rather than cached, so a login made since creation is used by the
        // publish and collection routes.
        long userId = userCenter.getCurrentUserId();
        if (id == R.id.profile_ll_my_setting) {
            Router.route(getActivity(), "//user/setting").open();
        } else if (id == R.id.profile_ll_my_feedback) {
            Router.route(getActivity(), "//user/feedback").open();
        } else if (!userCenter.isLogin()) {
            Router.route(getActivity(), "//user/login")
                    .withParam("enter_from", "my_profile")
                    .withParam("source", clickTracker.getEventName(id))
                    .open();
        } else if (id == R.id.profile_ll_my_contribute) {
            Router.route(getActivity(), "//user/my_publish").withParam("bundle_user_id", userId).open();
        } else if (id == R.id.profile_ll_my_collection) {
            Router.route(getActivity(), "//user/my_collection").withParam("bundle_user_id", userId).open();
        } else if (id == R.id.profile_ll_my_comment) {
            Router.route(getActivity(), "//user/my_comment").open();
        } else if (id == R.id.profile_ll_my_message) {
            Router.route(getActivity(), "//user/my_notification").open();
        }
    }
}
