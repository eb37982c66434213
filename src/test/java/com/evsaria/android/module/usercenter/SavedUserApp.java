package com.evsaria.android.module.usercenter;

import com.evsaria.android.shell.TestShellApplication;

/**
 * The app as it starts after an earlier run signed Ann in: her user (id 1001, the first seed user
 * of the stand-in server) is saved where the user centre keeps it.
 */
public class SavedUserApp extends TestShellApplication {
    public static final long ANN = 1001;

    @Override
    public void onCreate() {
        getSharedPreferences("sp_my_user", 0).edit()
                .putString("key_my_user", "{\"user_id\":" + ANN + ",\"name\":\"Ann\"}").commit();
        super.onCreate();
    }
}
