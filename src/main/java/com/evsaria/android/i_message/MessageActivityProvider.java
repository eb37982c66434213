/*
 * Supplies an Activity on demand to the message module.
 */
package com.evsaria.android.i_message;

import android.app.Activity;

public interface MessageActivityProvider {

    Activity getActivity();

}
