/*
 * Click handler that invokes the supplied action each time the view is clicked.
 */
package com.evsaria.android.module.publish.view

import android.view.View

class ActionClickListener(private val firstText: String, private val secondText: String, private val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        action.invoke()
    }

}
