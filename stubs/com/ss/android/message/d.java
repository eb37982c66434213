/*
 * Stand-in for the push SDK's message-component interface: started with a context, handed each
 * delivered intent, and stopped.
 */
package com.ss.android.message;

import android.content.Context;
import android.content.Intent;

public interface d {
    void a(Context context);

    void a(Intent intent);

    void a();
}
