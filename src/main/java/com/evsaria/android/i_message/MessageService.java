/*
 * Message module contract bound via ServiceDeclaration. Messages are built with createMessage and
 * shown through the returned MessageBuilder. The module gets an Activity either directly through
 * attachActivity or on demand from a MessageActivityProvider, and exposes an unread count
 * alongside listener registration.
 */
package com.evsaria.android.i_message;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(className = "com.evsaria.android.m_message.MessageModule", packageName = "com.evsaria.android.m_message")
public interface MessageService {

    MessageBuilder createMessage(CharSequence content);

    void attachActivity(Activity activity);

    void setActivityProvider(Context appContext, MessageActivityProvider messageActivityProvider);

    void dismissAll();

    void setEnabled(Context appContext, boolean enabled);

    void attachPopup(View popup, PopupListener popupListener);

    void addEventListener(MessageEventListener listener);

    void removeEventListener(MessageEventListener listener);

    void clearUnread();

    long getUnreadCount();
}
