/*
 * Shows the settings screen by attaching a single ProfileSettingFragment to R.id.root, reusing the
 * one the fragment manager restores under its tag.
 */
package com.evsaria.android.base.profile.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evsaria.android.base.R;
import com.evsaria.android.uikit.base.BaseActivity;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity {

    private Fragment settingFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.profile_my_setting_layout;
    }

    @Override
    protected void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);

        FragmentManager fm = getSupportFragmentManager();

        settingFragment = fm.findFragmentByTag("tag_setting_fragment");
        if (settingFragment == null) {
            settingFragment = new ProfileSettingFragment();
        }

        FragmentTransaction transaction = fm.beginTransaction();
        // The isAdded check keeps a restored fragment from being added a second time after
        // recreation.
        if (!settingFragment.isAdded()) {
            transaction.add(R.id.root, settingFragment, "tag_setting_fragment")
                    .commit();
        }
    }

    @Override
    public int getRootViewId() {
        // Reports R.id.root, the same container that holds the settings fragment, as this
        // activity's root view id.
        return R.id.root;
    }
}
