/*
 * Returns true for every editor action, marking it consumed, so TextView does no default IME
 * handling.
 */
package com.evsaria.android.module.publish.view

import android.view.KeyEvent
import android.widget.TextView

object NoopEditorActionListener: TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return true
    }

}
