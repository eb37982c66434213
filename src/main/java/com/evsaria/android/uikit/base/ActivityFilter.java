/*
 * Declares a single check that accepts or rejects a given FragmentActivity.
 */
package com.evsaria.android.uikit.base;

import android.support.v4.app.FragmentActivity;

public interface ActivityFilter {

    /**
     * 根据参数activity来决定是否接受该Activity
     * @param activity
     * @return 是否可以接受该参数指定的这个Activity，返回true表示接受，反之，则拒绝
     */
    boolean acceptActivity(FragmentActivity activity);
}
