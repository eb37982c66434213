/*
 * Stand-in for the ies UI kit's UpdateServiceHolder: where the app leaves its update checker for
 * the SDKs that ask for one.
 */
package com.evsaria.ies.uikit.base;

import android.content.Context;

public class UpdateServiceHolder {
    private static volatile UpdateService updateService;

    public interface UpdateService {
        void checkUpdate(Context context);
    }

    public static void setUpdateService(UpdateService service) {
        updateService = service;
    }

    /**
     * Null until the app sets one.
     */
    public static UpdateService getUpdateService() {
        return updateService;
    }
}
