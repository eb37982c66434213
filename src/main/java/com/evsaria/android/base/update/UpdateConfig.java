/*
 * Singleton dependency for the update module. It returns a fixed app id and channel, and a
 * check_version URL built once from ApiUrls when the class loads. Status events are forwarded to
 * MonitorReporter. Download events go to an AppLogService looked up from ServiceLocator on each
 * call, so a service registered later is still used.
 */
package com.evsaria.android.base.update;

import android.content.Context;

import com.evsaria.android.i_update.UpdateDepend;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.shell.launch.MonitorReporter;
import com.evsaria.android.utils.url.ApiUrls;
import com.ss.android.essay.module_applog.AppLogService;

import org.json.JSONObject;

public class UpdateConfig implements UpdateDepend {

    /**
     * The constructor is private, so this is the only instance created here; the field itself is
     * public and not final.
     */
    public static UpdateConfig INSTANCE = new UpdateConfig();
    /**
     * Built once during class initialization by appending "check_version/v6/" to the HTTPS base
     * for the host.
     */
    private static final String checkVersionUrl = ApiUrls.buildHttpsUrl("api.app.example") + "check_version/v6/";

    private UpdateConfig() {

    }

    @Override
    public String getAppId() {
        return "super";
    }

    @Override
    public String getChannel() {
        return "皮皮虾";
    }

    @Override
    public String getDeviceId() {
        return checkVersionUrl;
    }

    @Override
    public void reportEvent(String serviceName, int status, JSONObject jsonObject) {
        MonitorReporter.reportStatusRate(serviceName, status, jsonObject);
    }

    @Override
    public void onDownloadEvent(Context context, String logTypeName, String eventTagName, long id, long subId, JSONObject jsonObject) {
        AppLogService service = ServiceLocator.getInstance().getService(AppLogService.class);
        // When no AppLogService is registered, the event is dropped without notice.
        if (service != null) {
            service.onEventWithDuration(context, logTypeName, eventTagName, id, subId, jsonObject);
        }
    }
}
