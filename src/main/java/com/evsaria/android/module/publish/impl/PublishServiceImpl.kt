/*
 * Implements the publish service, forwarding most calls to PublishManager or PublishActivity. Two
 * pieces of logic stay local: checkPublishPermission compares a link with the last one saved in
 * the "outer" preferences, and showChooser builds and shows a PublishCommentDialog. The object
 * keeps no state of its own.
 */
package com.evsaria.android.module.publish.impl

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.evsaria.android.i_chooser.IChooserModel
import com.evsaria.android.mi.publish.PublishListener
import com.evsaria.android.mi.publish.PublishService
import com.evsaria.android.module.publish.publish.PublishManager
import com.evsaria.android.module.publish.view.PublishActivity
import com.evsaria.android.module.publish.view.PublishCommentDialog

object PublishServiceImpl : PublishService {
    override fun initPublish(context: Context) {
        PublishManager.init(context)
    }

    override fun sharePublish(activity: Activity, itemId: Long, title: String?, content: String?, enterFrom: String, source: String) {
        PublishActivity.sharePublish(activity, itemId, title, content, enterFrom, source)
    }

    override fun showPublishDialog(position: Int, callback: PublishListener) {
        // Only registers the callback with PublishManager under the given position; no dialog is
        // created here.
        PublishManager.addCallback(position, callback)
    }

    override fun deletePublish(id: Long) {
        PublishManager.retry(id)
    }

    override fun openPublish(id: Long) {
        PublishManager.cancelByFakeId(id)
    }

    override fun checkPublishPermission(context: Context, link: String): Boolean {
        // Returns true only when the link differs from the last one saved. With "a" stored, a call
        // with "b" saves "b" and returns true, a repeat with "b" returns false, and "a" then
        // returns true again.
        val sharedPreference = context.getSharedPreferences("outer", Context.MODE_PRIVATE)
        val oldLink = sharedPreference.getString("latest_link", "")
        if (link != oldLink) {
            // apply() updates the in-memory preferences at once, so an immediate repeat call
            // already sees the new link.
            sharedPreference.edit().putString("latest_link", link).apply()
            return true
        }
        return false
    }

    override fun showChooser(activity: Activity, groupId: Long, categoryId: Long, preModels: List<IChooserModel>, listener: DialogInterface.OnDismissListener?, logMap: Map<String, Any>) {
        val dialog = PublishCommentDialog(activity, groupId, categoryId, preModels, logMap)
        // The dismiss listener is optional and is set before show().
        if (listener != null) {
            dialog.setOnDismissListener(listener)
        }
        dialog.show()
    }
}
