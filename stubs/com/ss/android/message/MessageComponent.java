/*
 * Stand-in for the push SDK's message component contract: a part the push process starts with a
 * context, hands each delivered intent, and stops.
 */
package com.ss.android.message;

import android.content.Context;
import android.content.Intent;

public interface MessageComponent {
    void onCreate(Context context);

    void onHandleIntent(Intent intent);

    void onDestroy();
}
