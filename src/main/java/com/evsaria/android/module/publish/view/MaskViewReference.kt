/*
 * Property reference object for PublishActivity.maskView: get and set go straight to the receiver
 * activity, while name, owner and signature describe that property.
 */
package com.evsaria.android.module.publish.view

import android.view.View
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class MaskViewReference(activity: PublishActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (this.receiver as PublishActivity).maskView
    }

    override val name: String
        get() = "maskView"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(PublishActivity::class.java)
    }

    override fun getSignature(): String {
        return "getMaskView()Landroid/view/View;"
    }

    /**
     * A null value fails the cast to non-null View and throws.
     */
    override fun set(value: Any?) {
        (this.receiver as PublishActivity).maskView = value as View
    }

}
