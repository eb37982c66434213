/*
 * Implements DetailService as a lazily created process-wide singleton. It sets up the detail
 * screens and the comment dialog and builds detail fragments from an item id and a bundle of
 * arguments. It also registers the comment binder and cell converter with the "feedui" registries.
 */
package com.evsaria.android.detail

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.evsaria.android.detail.action.DetailRouter
import com.evsaria.android.detail.cell.CommentBinder
import com.evsaria.android.detail.cell.CommentCellConverter
import com.evsaria.android.detail.helper.ControllerHolder
import com.evsaria.android.detail.ui.BaseDetailFragment
import com.evsaria.android.detail.ui.CommentDialogFragment
import com.evsaria.android.detail.ui.DetailContentFragment
import com.evsaria.android.detail.ui.DetailWebFragment
import com.evsaria.android.i_detail.DetailService
import com.evsaria.android.i_detail.provider.DetailContextProvider
import com.evsaria.android.utils.bundle.MapSource
import com.evsaria.ies.uikit.base.BaseFragment
import com.evsaria.superb.dockerbase.CellRegistry
import com.evsaria.superb.dockerbase.ViewHolderRegistry

/**
 * The private constructor means an instance can only be obtained through getSharedInstance.
 */
class DetailModuleImpl private constructor() : DetailService {

    companion object {

        /**
         * Volatile makes sure that a thread which reads the field without the lock sees a fully
         * constructed instance.
         */
        @Volatile
        private var instance: DetailModuleImpl? = null

        @JvmStatic
        fun getSharedInstance(): DetailModuleImpl? {
            if (instance == null) {
                synchronized(DetailModuleImpl::class.java) {
                    // Checked again inside the lock because another thread may have created the
                    // instance after the first check.
                    if (instance == null) {
                        instance = DetailModuleImpl()
                    }
                }
            }
            return instance
        }

    }
    /**
     * Registers the comment view binder and cell converter with the registries named "feedui".
     */
    override fun clearDetailCache() {
        val viewHolderRegistry = ViewHolderRegistry.ViewHolderRegistryInstances.getNamed("feedui")
        val cellRegistry = CellRegistry.CellRegistryInstances.getNamed("feedui")
        viewHolderRegistry.register(CommentBinder())
        cellRegistry.register(CommentCellConverter())
    }

    override fun createDetailContext(appLogInfoProvider: MapSource): DetailContextProvider? {
        return ControllerHolder(appLogInfoProvider)
    }

    override fun openDetailWithBundle(context: Context, itemId: Long, paramBuilder: Bundle) {
        DetailRouter.startDetailActivity(context, itemId, paramBuilder)
    }

    override fun openDetail(context: Context, itemId: Long, commentId: Long, appLogInfo: Bundle?) {
        val params = Bundle()
        // The item id is stored under the comment-id key and the comment id under the reply-id
        // key, which is what the dialog receives.
        params.putLong("detail_comment_id", itemId)
        params.putLong("detail_reply_id", commentId)
        params.putBundle("__bundle_app_log_key_", appLogInfo)

        val dialog = CommentDialogFragment()
        dialog.arguments = params
        // The dialog is only shown when the context is a FragmentActivity; for any other context
        // the call has no visible effect.
        if (context is FragmentActivity) {
            val transaction = context.supportFragmentManager.beginTransaction()
            transaction.add(dialog, "comment_dialog_fragment").commit()
        }
    }

    override fun createDetailFragment(context: Activity, itemId: Long, useWeb: Boolean, AlternativeParams: Bundle): BaseFragment {
        val args = Bundle()
        // A web-based or a content-based fragment is chosen from useWeb, and both receive the same
        // argument layout.
        val detailFragment: BaseDetailFragment = if (useWeb) {
            DetailWebFragment()
        } else {
            DetailContentFragment()
        }
        args.putLong("item_id", itemId)
        // The caller's bundle is nested under its own key instead of being merged into args.
        args.putBundle("detail_input_params", AlternativeParams)
        detailFragment.arguments = args
        return detailFragment
    }
}
