/*
 * Service contract for the update module, bound through the annotation's key and module names; it
 * covers initialization, host dependency injection, update checks, the update dialog, progress
 * reporting and status queries.
 */
package com.evsaria.android.i_update;

import android.content.Context;

import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(key = "com.evsaria.android.m_update.UpdateModule",
                    module = "com.evsaria.android.m_update"
)
public interface UpdateService {
    void init(Context context);
    void startUpdate(Context context);
    boolean isUpdating();
    void setDepend(Context context, UpdateDepend depend);
    void checkUpdate();
    void showUpdateDialog(Context context);
    void setProgressCallback(UpdateProgressCallback callback);
    boolean isForceUpdate();
    boolean isDebug();
    String getVersion();
}
