/*
 * Delegated property for the mask view that refreshes the activity's publish button only when a
 * different view, or null, is assigned.
 */
package com.evsaria.android.module.publish.view

import android.view.View
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class MaskViewPropertyObserver(initialValue: View?, private val activity: PublishActivity) :
        ObservableProperty<View?>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: View?, newValue: View?) {
        // View equality is identity, so assigning the same view again causes no refresh.
        if (oldValue != newValue) {
            activity.updatePublishButton()
        }
    }
}
