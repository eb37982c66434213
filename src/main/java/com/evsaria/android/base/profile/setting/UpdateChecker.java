/*
 * Runs the settings screen's check-for-update and clear-cache actions. The slow parts run on
 * TaskExecutor and report back by sending numbered messages to a WeakHandler, whose handleMsg does
 * the UI step. Message 1 means a network error, 2 means already up to date, 3 offers an update in
 * debug mode, and 4 means the cache is cleared and calls back through UpdateCallback.
 * checkForUpdate keeps its "checking" dialog behind a weak reference, and handleMsg dismisses that
 * dialog before showing any outcome.
 */
package com.evsaria.android.base.profile.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.ss.android.image.ImageCacheStats;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;
import com.evsaria.android.base.R;
import com.evsaria.android.i_update.UpdateService;
import com.evsaria.android.uikit.base.SettingDialogBuilder;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.ies.servicemanager.ServiceLocator;

import java.lang.ref.WeakReference;

public class UpdateChecker implements WeakHandler.IHandler {
    protected final WeakHandler handler = new WeakHandler(this);
    protected final Context context;
    private final UpdateCallback callback;
    private UpdateService updateService = ServiceLocator.create(UpdateService.class);
    /**
     * Null until the first check. Because the reference is weak, its dialog may already be
     * collected when it is read.
     */
    protected WeakReference<Dialog> dialogRef = null;

    public UpdateChecker(Context context, UpdateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void handleMsg(Message msg) {
        // Each message first dismisses the checking dialog if it is still alive. This includes
        // message 4, which has no dialog of its own.
        Dialog dialog = dialogRef != null ? dialogRef.get() : null;
        if (dialog != null) {
            dialog.dismiss();
        }

        switch (msg.what) {
            case 1: {
                Dialog alertDialog = new SettingDialogBuilder(context)
                        .setTitleRes(R.string.tip)
                        .setMessageRes(R.string.network_error)
                        .create();
                alertDialog.show();

                break;
            }
            case 2: {
                Dialog alertDialog = new SettingDialogBuilder(context)
                        .setTitleRes(R.string.tip)
                        .setMessageRes(R.string.no_update_version)
                        .create();
                alertDialog.show();

                break;
            }
            case 3: {
                // The offer appears only while the update service reports debug mode; otherwise
                // message 3 just dismisses the checking dialog.
                if (updateService != null && context != null && updateService.isDebug()) {
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Debug mode is checked again at click time, so a click after debug
                            // mode has been switched off does nothing.
                            if (updateService.isDebug()) {
                                updateService.showUpdateDialog(context);
                            }
                        }
                    };

                    Dialog alertDialog = new SettingDialogBuilder(context)
                            .setTitleRes(R.string.update_info)
                            .setMessage(updateService.getVersion())
                            .setPositiveTextRes(R.string.label_update)
                            .setPositiveListener(onClickListener)
                            .setNegativeTextRes(R.string.button_cancel_download)
                            .create();

                    alertDialog.show();
                }

                break;
            }
            case 4: {
                if (callback != null) {
                    callback.onCleared();
                }
                break;
            }
        }
    }

    public void checkForUpdate() {
        // While a forced update is running, only a downloading notice is shown and no check
        // starts.
        if (updateService.isForceUpdate()) {
            new SettingDialogBuilder(context)
                    .setTitleRes(R.string.tip)
                    .setMessageRes(R.string.info_downloading)
                    .create()
                    .show();
            return;
        }
        // Without a network, a notice is shown at once and no checking dialog or background task
        // is created.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            //无网络不用走下面的检查了
            new SettingDialogBuilder(context)
                    .setTitleRes(R.string.tip)
                    .setMessageRes(R.string.network_unavailable)
                    .create()
                    .show();
            return;
        }
        // A new check starts only when no checking dialog is showing, so repeated taps while one
        // is visible do nothing.
        if (dialogRef == null || dialogRef.get() == null || !dialogRef.get().isShowing()) {
            Dialog dialog = new SettingDialogBuilder(context)
                    .setTitleRes(R.string.tip)
                    .setMessageRes(R.string.checking_update)
                    .create();
            dialog.show();
            dialogRef = new WeakReference<>(dialog);

            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Updating in debug mode gives message 3, and updating without debug mode
                    // gives 2. Not updating with no network gives 1, and anything else gives 2.
                    // Each message is delayed 1000 ms, so the checking dialog stays up for at
                    // least a second after the task runs.
                    if (updateService.isUpdating()) {
                        if (updateService.isDebug()) {
                            handler.sendEmptyMessageDelayed(3, 1000);
                        } else {
                            //显示已经是最新版本
                            handler.sendEmptyMessageDelayed(2, 1000);
                        }
                    } else {
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            //网络错误
                            handler.sendEmptyMessageDelayed(1, 1000);
                        } else {
                            //显示已经是最新版本
                            handler.sendEmptyMessageDelayed(2, 1000);
                        }
                    }
                }
            });
        }
    }

    public void clearCache() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Clears the image cache statistics store and then the Fresco image pipeline's
                // memory and disk caches. Message 4 follows 500 ms later.
                ImageCacheStats imageCacheStats = new ImageCacheStats(context);
                imageCacheStats.clear();
                ImagePipelineFactory.getInstance().getImagePipeline().clearCaches();
                handler.sendEmptyMessageDelayed(4, 500);
            }
        });

    }

    public interface UpdateCallback {
        void onCleared();
    }
}
