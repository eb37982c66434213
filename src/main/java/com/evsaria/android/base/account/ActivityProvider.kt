package com.evsaria.android.base.account

import android.app.Activity
import com.evsaria.android.base.app.AppSessionTracker

/**
 * Adapts the account module's activity lookup to the app lifecycle tracker.
 */
object ActivityProvider : com.evsaria.android.i_account.provider.ActivityProvider {
    override fun getActivity(): Activity? {
        return AppSessionTracker.getInstance().currentActivity
    }

}
