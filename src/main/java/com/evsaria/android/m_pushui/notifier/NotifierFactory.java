/*
 * Chooses the Notifier implementation for a push. In-app display comes first, then the system text
 * style on newer devices, then the notification mode.
 */
package com.evsaria.android.m_pushui.notifier;

import android.content.Context;
import android.os.Build;

import com.ss.android.common.util.AppUtils;
import com.evsaria.android.i_push.PushActivityProvider;
import com.evsaria.android.m_pushui.impl.PushNotifier;

final public class NotifierFactory {

    public static Notifier create(Context context, int pushId, int notificationMode, String logMsg, boolean onlyIntent) {
        Notifier builder;

        if (isPushEnabled(pushId)) {
            builder = new IntentNotifier(context);
        } else if (isSdkSupported()) {
            builder = new BigTextNotifier(context);
        } else {
            // For example, pushId 5 on API 19 with mode 3 gives StandardNotifier. Mode 0, or any
            // unknown value, gives BigTextNotifier.
            switch (notificationMode) {
                case 1: {
                    builder = new FullScreenNotifier(context);
                    break;
                }
                case 3:
                case 2: {
                    builder = new StandardNotifier(context);
                    break;
                }
                case 0:
                default: {
                    builder = new BigTextNotifier(context);
                    break;
                }
            }
        }

        return builder;
    }

    private static boolean isPushEnabled(int pushId) {
        // Only a non-positive pushId, with a listener that reports a current activity, selects
        // in-app display.
        if (pushId <= 0) {
            PushActivityProvider listener = PushNotifier.getInstance().getListener();
            return listener != null && listener.getActivity() != null;
        }
        return false;
    }

    private static boolean isSdkSupported() {
        try {
            // Needs API 21 or higher and the app's system-style setting. Any exception from the
            // check counts as unsupported.
            return Build.VERSION.SDK_INT > 20 && AppUtils.useSystemNotificationStyle();
        } catch (Exception e) {
            return false;
        }
    }
}
