/*
 * Runnable that asks the activity to show the given link as the latest link.
 */
package com.evsaria.android.module.publish.view

class ShowLinkRunnable(private val link: String, private val activity: PublishActivity) : Runnable {
    override fun run() {
        activity.showLatestLink(link)
    }
}
