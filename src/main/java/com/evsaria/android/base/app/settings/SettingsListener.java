/*
 * Once settings arrive and a device ID exists, sets up the network availability checker and the
 * monitor on TaskExecutor. A static flag, shared by every instance, stops later loads once that
 * setup has finished.
 */
package com.evsaria.android.base.app.settings;

import android.content.Context;

import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.socialbase.mi.settings.SettingsLoadListener;
import com.evsaria.android.base.BaseApplication;
import com.evsaria.android.shell.launch.MonitorReporter;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.frameworks.baselib.network.NetworkConfig;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SettingsListener implements SettingsLoadListener {
    /**
     * Static, so it is shared by each new SettingsListener that AppInitializer and
     * AppSessionTracker create; set only after setup completes on the executor.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    @Override
    public void onSettingsLoaded(JSONObject settings) {
        // Null settings or a missing device ID skip setup without setting the flag, so a later
        // load can try again.
        if (settings != null && !initialized.get()) {
            if (!StringUtils.isEmpty(AppLog.getDeviceId())){
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        initNetwork(BaseApplication.getInstance());
                        initialized.set(true);
                    }
                });
            }
        }
    }

    private void initNetwork(Context context){
        // The checker tests whatever context it is called with, not the one passed to initNetwork.
        NetworkConfig.setNetworkChecker(new NetworkConfig.NetworkChecker() {
            @Override
            public boolean isNetworkAvailable(Context context) {
                return NetworkUtils.isNetworkAvailable(context);
            }
        });
        MonitorReporter.init(context);
    }
}
