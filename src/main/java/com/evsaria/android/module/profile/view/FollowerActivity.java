/*
 * Hosts FollowerListFragment for this userId with type 3 under its own fragment tag and titles the
 * bar with the followed label.
 */
package com.evsaria.android.module.profile.view;

import android.support.v4.app.Fragment;

import com.evsaria.android.module.profile.R;

public class FollowerActivity extends ProfileContainerActivity {
    @Override
    protected String getFragmentTag() {
        return "s_fragment_follower";
    }

    @Override
    protected Fragment createFragment() {
        return FollowerListFragment.newInstance(userId, 3);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setTitle(getResources().getString(R.string.label_userui_followed));
    }
}
