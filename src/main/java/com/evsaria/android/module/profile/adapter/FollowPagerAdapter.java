/*
 * Supplies the two tabs of a follow screen for the given user id: position 0 is a hashtag list
 * fragment created with type 2, and position 1 is a user list fragment created with type 1. The
 * page count and titles come from the titles array. setPrimaryItem tracks the visible page through
 * a weak reference, so the adapter does not keep that fragment alive.
 */
package com.evsaria.android.module.profile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evsaria.android.module.profile.view.FollowingHashTagFragment;
import com.evsaria.android.module.profile.view.FollowingListFragment;

import java.lang.ref.WeakReference;

public class FollowPagerAdapter extends FragmentPagerAdapter {
    private WeakReference<Fragment> currentFragment;
    private long userId;
    private String[] titles;

    public FollowPagerAdapter(FragmentManager fm, long userId, String[] titles) {
        super(fm);
        this.userId = userId;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (position == 0) {
            fragment = FollowingHashTagFragment.newInstance(userId, 2);
        } else if (position == 1) {
            fragment = FollowingListFragment.newInstance(userId, 1);
        }
        return fragment;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object == null) {
            currentFragment = null;
        }
        Fragment tempFragment = currentFragment != null ? currentFragment.get() : null;
        // A new reference is made only when the shown page changes; when object is null, the
        // reference stays null because both sides of the comparison are null.
        if (tempFragment != object) {
            currentFragment = new WeakReference<>((Fragment) object);
        }
    }
}
