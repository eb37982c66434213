/*
 * Stand-in for the ies UI kit's ActivityResultListener (see AppLifecycle): true when it handled
 * the result.
 */
package com.evsaria.ies.uikit.base.lifecycle;

import android.app.Activity;
import android.content.Intent;

public interface ActivityResultListener {
    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
