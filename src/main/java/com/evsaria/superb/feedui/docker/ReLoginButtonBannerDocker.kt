/*
 * Reuses the button banner layout and binding but replaces the click action with a login flow. A
 * click first checks for a network connection. A logged-in user is then asked to confirm in a
 * dialog; otherwise the login page opens directly. Confirming shows a loading dialog and registers
 * a response callback with AccountService, and the result either opens the login page or shows an
 * error toast. The inherited click listener still sends the cell event after openSchema returns,
 * whichever branch ran.
 */
package com.evsaria.superb.feedui.docker

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils
import com.evsaria.android.i_account.AccountService
import com.evsaria.android.i_account.callback.ResponseCallback
import com.evsaria.android.mi.feed.repo.bean.cell.ButtonBannerData
import com.evsaria.android.shell.ServiceLocator
import com.evsaria.android.uikit.base.LoadingDialog
import com.evsaria.android.uikit.base.SettingDialogBuilder
import com.evsaria.android.uikit.base.ToastUtils
import com.evsaria.android.utils.ApiResult
import com.evsaria.superb.feedui.FeedCellTypes
import com.evsaria.superb.feedui.R
import com.evsaria.superb.feedui.util.FeedRouter
import com.evsaria.superb.feedui.util.FeedSettings
import com.evsaria.superb.feedui.util.LoginUtils
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter

class ReLoginButtonBannerDocker : ButtonBannerDocker() {
    override fun getViewType(): Int {
        return FeedCellTypes.FeedViewTypes.BUTTON_BANNER_SECONDARY
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ButtonBannerDocker.ButtonBannerViewHolder {
        val view = inflater.inflate(getLayoutId(), parent, false)
        // Returns the subclass holder, so the inherited click listener calls the overridden
        // openSchema.
        return ReLoginButtonBannerViewHolder(view, getViewType())
    }

    class ReLoginButtonBannerViewHolder(itemView: View, itemViewType: Int) : ButtonBannerDocker.ButtonBannerViewHolder(itemView, itemViewType) {
        /**
         * Created on the first reLogin and reused by later calls on the same holder.
         */
        private lateinit var progressDialog: LoadingDialog

        override fun openSchema(buttonBannerData: ButtonBannerData) {
            // Without an activity no dialog or toast can be shown, so the click does nothing. This
            // override never reads the banner's schema.
            val activity = dockerContext?.activity ?: return
            // If NetworkUtils.isNetworkAvailable returns false, only a network-unavailable toast is
            // shown.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils.showResourceDefault(activity, R.string.error_network_unavailable)
                return
            }

            if (LoginUtils.isLoggedIn()) {
                SettingDialogBuilder(activity).setTitle(FeedSettings.instance.getLoginDialogText())
                        .setPositiveListener { _ ->
                            reLogin()
                        }.create().show()
            } else {
                openLoginPage()
            }
        }

        private fun reLogin() {
            val activity = dockerContext?.activity ?: return
            val accountService = ServiceLocator.getInstance().getService(AccountService::class.java) ?: return
            if (!this::progressDialog.isInitialized) {
                progressDialog = LoadingDialog(activity)
            }
            progressDialog.setMessage(activity.getString(R.string.feedui_logging_out))
            progressDialog.show()
            // The callback first dismisses the loading dialog whatever the outcome. Success opens
            // the login page. On failure a non-empty error message is shown; if it is empty, a
            // generic failure string is shown instead.
            accountService.registerResponseCallback(object : ResponseCallback {
                override fun onResult(result: ApiResult<*>) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss()
                    }
                    if (result.isSuccess()) {
                        openLoginPage()
                    } else if (!TextUtils.isEmpty(result.errorMessage())) {
                        ToastUtils.showText(activity, result.errorMessage())
                    } else {
                        ToastUtils.showResourceDefault(activity, R.string.error_operation_failed)
                    }
                }
            })
        }

        private fun openLoginPage() {
            val controllerContext = dockerContext ?: return
            // When no presenter is registered, extras fall back to an empty map so the login page
            // still opens. "banner" is passed along as the source.
            val extra = controllerContext.getController(FeedCellPresenter::class.java)?.extras ?: mapOf()
            FeedRouter.openLogin(controllerContext, extra, "banner")
        }
    }
}
