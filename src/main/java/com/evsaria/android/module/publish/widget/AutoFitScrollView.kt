/*
 * A ScrollView whose height follows its content up to 153 dp and scrolls beyond that, whatever
 * height the parent offers.
 */
package com.evsaria.android.module.publish.widget

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

class AutoFitScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ScrollView(context, attrs, defStyleAttr) {

    private val maxHeight : Int by lazy(LazyThreadSafetyMode.NONE) {
        (Resources.getSystem().displayMetrics.density * 153).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // AT_MOST replaces the parent's height spec. At a system density of 2.0, for example, the
        // view measures at most 306 px.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST))
    }
}
