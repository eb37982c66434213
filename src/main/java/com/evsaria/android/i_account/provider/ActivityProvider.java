/*
 * Supplies an Activity on demand to the account module.
 */
package com.evsaria.android.i_account.provider;

import android.app.Activity;

public interface ActivityProvider {

    Activity getActivity();

}
