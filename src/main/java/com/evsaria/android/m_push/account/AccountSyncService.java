/*
 * Bound service that hands the system a sync adapter binder. The adapter only logs each sync
 * request and changes no data, so periodic syncs of the push account just run this logging
 * callback.
 */
package com.evsaria.android.m_push.account;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class AccountSyncService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // A new adapter is built for each bind, using the application context.
        return new SyncAdapter(getApplicationContext(), true).getSyncAdapterBinder();
    }

    private static class SyncAdapter extends AbstractThreadedSyncAdapter {
        private static final String TAG = SyncAdapter.class.getSimpleName();

        SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
            Log.i(TAG, "onSync");
        }
    }
}
