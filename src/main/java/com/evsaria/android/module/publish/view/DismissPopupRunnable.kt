/*
 * Runnable that closes the wrapped popup window when it runs.
 */
package com.evsaria.android.module.publish.view

import android.widget.PopupWindow

class DismissPopupRunnable(private val popup: PopupWindow): Runnable {
    override fun run() {
        popup.dismiss()
    }
}
