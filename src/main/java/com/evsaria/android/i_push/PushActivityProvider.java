/*
 * Supplies an Activity on demand to the push UI module.
 */
package com.evsaria.android.i_push;

import android.app.Activity;

public interface PushActivityProvider {

    Activity getActivity();

}
