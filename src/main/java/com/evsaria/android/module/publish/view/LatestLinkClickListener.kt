/*
 * Handles a tap on the latest-link popup: the link becomes the selected text, it is saved under
 * the same key in three preference stores, an analytics click event is sent, and then the popup
 * closes.
 */
package com.evsaria.android.module.publish.view

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import com.evsaria.android.shell.analytics.AnalyticsEvent

class LatestLinkClickListener(private val popupWindow: PopupWindow ,
                              private val activity: PublishActivity, private val link: String,
                              private val offsetDp: Float) : View.OnClickListener {
    override fun onClick(v: View) {
        // LinkStateObserver drops parse results whose text differs from selectedText, so this
        // assignment decides which result is shown.
        activity.publishViewModel.selectedText = link
        // The link is remembered in every preference store that tracks the latest link
        activity.getSharedPreferences("publish", Context.MODE_PRIVATE).edit().putString("latest_link", link).apply()
        activity.getSharedPreferences("outer", Context.MODE_PRIVATE).edit().putString("latest_link", link).apply()
        activity.getSharedPreferences("add_link", Context.MODE_PRIVATE).edit().putString("latest_link", link).apply()
        // Each apply() writes in the background, so the event is sent without waiting for the
        // preference writes.
        AnalyticsEvent.EventBuilder.newBuilder("link_popup_click")
                .setEventBelong("cell_take")
                .setEventPage("publish")
                .setEventType("click")
                .setEventModule("popup")
                .send()
        popupWindow.dismiss()
    }

}
