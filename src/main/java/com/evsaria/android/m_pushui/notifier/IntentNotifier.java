/*
 * Shows push content as an in-app message instead of a system notification. Only the text, the
 * click intent and the inherited sound and vibration take effect. The delete intent and lights
 * setters do nothing.
 */
package com.evsaria.android.m_pushui.notifier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.evsaria.android.i_message.MessageService;
import com.evsaria.android.m_pushui.impl.PushNotifier;
import com.evsaria.ies.servicemanager.ServiceLocator;

public class IntentNotifier extends AbstractNotifier {

    private static final String logTag = IntentNotifier.class.getSimpleName();

    private Intent clickIntent;
    private int notificationId;
    private String messageText;

    IntentNotifier(Context context) {
        super(context);
    }

    @Override
    public void show() {
        MessageService messageService = ServiceLocator.create(MessageService.class);
        if (messageService != null) {
            // Clicking the message starts clickIntent from the activity the push listener reports
            // at click time; if there is none, the click does nothing. If no MessageService is
            // found, only sound and vibration run.
            messageService.createMessage(messageText).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = PushNotifier.getInstance().getListener().getActivity();
                    if (activity != null) {
                        activity.startActivity(clickIntent);
                    }
                }
            }).show();
        }

        // Vibration and sound from AbstractNotifier follow the message.
        super.show();
    }

    @Override
    public Notifier setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    @Override
    public Notifier setContent2(CharSequence title, CharSequence text, Bitmap bitmap) {
        // Title and bitmap are ignored, and a null text keeps the previous messageText.
        if (text != null) {
            messageText = text.toString();
        }
        return this;
    }

    @Override
    public Notifier setContentIntent(Intent contentIntent) {
        this.clickIntent = contentIntent;
        return this;
    }

    @Override
    public Notifier setDeleteIntent(Intent intent) {
        return this;
    }

    @Override
    public Notifier setLights(int ledARGB, int ledOnMS, int ledOffMS) {
        return this;
    }
}
