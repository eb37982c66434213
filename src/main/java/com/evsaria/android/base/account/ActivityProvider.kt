package com.evsaria.android.base.account

import android.app.Activity
import com.evsaria.android.base.app.AppSessionTracker

/**
 * Adapts the account, push UI and message modules' activity lookups to the app lifecycle tracker.
 */
object ActivityProvider : com.evsaria.android.i_account.provider.ActivityProvider,
    com.evsaria.android.i_push.PushActivityProvider, com.evsaria.android.i_message.MessageActivityProvider {
    override fun getActivity(): Activity? {
        return AppSessionTracker.getInstance().currentActivity
    }

}
