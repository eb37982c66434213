/*
 * Delegated property for the parsed link that has the activity refresh its publish button whenever
 * the value actually changes.
 */
package com.evsaria.android.module.publish.view

import com.evsaria.android.module.publish.link.ShareInfo
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class LinkModelPropertyObserver(initialValue: ShareInfo?, private val activity: PublishActivity) : ObservableProperty<ShareInfo?>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: ShareInfo?, newValue: ShareInfo?) {
        // The check uses equals, so assigning an equal value, or null over null, triggers no
        // refresh.
        if (oldValue != newValue){
            activity.updatePublishButton()
        }
    }
}
