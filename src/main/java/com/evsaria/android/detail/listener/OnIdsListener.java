/*
 * Callback that receives a pair of group ids; it is also a BaseBinder.
 */
package com.evsaria.android.detail.listener;

import com.evsaria.android.i_detail.BaseBinder;

public interface OnIdsListener extends BaseBinder {
    void onIdsSelected(long fGroupId, long cGroupId);
}
