/*
 * Push dialog contract bound via ServiceDeclaration. Dialogs are shown against an Activity that is
 * either attached directly or supplied by a PushActivityProvider, and the WithCancel variant adds
 * a flag for showing a cancel option.
 */
package com.evsaria.android.i_push;

import android.app.Activity;
import android.content.Context;

import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(className = "com.evsaria.android.m_pushui.impl.PushUIModule", packageName = "com.evsaria.android.m_pushui")
public interface PushUIService {

    void showPushDialog(Context appContent, int id, String category, int reply, String content);

    void showPushDialogWithCancel(Context appContent, int id, String category, int reply, String content, boolean isShowCancel);

    void attachActivity(Activity activity);

    void setActivityProvider(PushActivityProvider startActivityProvider);

    /**
     * Pairs with attachActivity for the same Activity.
     */
    void detachActivity(Activity activity);
}
