/*
 * Receives push messages through the MessageReceiverService callback and logs every argument at
 * error level. It then forwards them to the PushUIService looked up at call time, which shows a
 * dialog with the trailing flag set to false. Nothing is shown when no such service is found.
 */
package com.evsaria.android.m_push;

import android.content.Context;

import com.ss.android.newmedia.message.MessageReceiverService;
import com.evsaria.android.i_push.PushUIService;
import com.evsaria.common.utility.Logger;
import com.evsaria.ies.servicemanager.ServiceLocator;

public class MessageHandler extends MessageReceiverService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void a(Context context, int type, String obj, int from, String extra) {
        Logger.e("MessageHandler", "onHandMessage() called with: " + "context = [" + context + "], type = [" + type + "], obj = [" + obj + "], from = [" + from + "], extra = [" + extra + "]");
        PushUIService pushUiService = ServiceLocator.create(PushUIService.class);
        if(pushUiService != null) {
            pushUiService.showPushDialogWithCancel(context, type, obj, from, extra, false);
        }
    }

}
