/*
 * Registers a sync account named after the app label, using the package name as the account type.
 * When the account is newly created, it is also marked syncable, automatic sync is turned on and a
 * periodic sync is added for the authority a subclass supplies. A null context or an empty name
 * returns early, and any Throwable is printed and swallowed.
 */
package com.evsaria.android.m_push.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class AccountSetup {

    public abstract String getSyncAuthority();

    public void setupSyncAccount(Context context) {
        try {
            if (context == null) {
                return;
            }
            String packageName = context.getPackageName();

            String appName = context.getString(context.getApplicationInfo().labelRes);

            if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(packageName)) {
                return;
            }
            Account account = new Account(appName, packageName);

            AccountManager accountManager = AccountManager.get(context);
            // addAccountExplicitly returns false when the account already exists, so the sync
            // settings are applied only the first time.
            if (accountManager.addAccountExplicitly(account, null, null)) {
                ContentResolver.setIsSyncable(account, getSyncAuthority(), 1);

                // Turn on automatic and periodic syncing
                ContentResolver.setSyncAutomatically(account, getSyncAuthority(), true);

                // 3600 / 4 is 900 seconds, a 15-minute period.
                ContentResolver.addPeriodicSync(account, getSyncAuthority(), new Bundle(), 3600 / 4);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
