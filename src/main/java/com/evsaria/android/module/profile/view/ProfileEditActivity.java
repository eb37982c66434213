/*
 * Hosts EditProfileFragment for this userId under the s_profile_edit tag and sets the title bar to
 * the edit title.
 */
package com.evsaria.android.module.profile.view;

import android.support.v4.app.Fragment;

import com.evsaria.android.module.profile.R;

public class ProfileEditActivity extends ProfileContainerActivity {

    @Override
    protected String getFragmentTag() {
        return "s_profile_edit";
    }

    @Override
    protected Fragment createFragment() {
        return EditProfileFragment.newInstance(userId);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setTitle(getString(R.string.label_title_bar_edit_title));
    }
}
