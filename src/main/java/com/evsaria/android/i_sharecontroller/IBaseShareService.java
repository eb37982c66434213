/*
 * Share service contract registered through ServiceDeclaration. Callers create an OptionBuilder
 * for an Activity and supply the service with a ShareTextSource and a ShareInfo.
 */
package com.evsaria.android.i_sharecontroller;

import android.app.Activity;

import com.evsaria.android.i_sharecontroller.config.ShareInfo;
import com.evsaria.android.i_sharecontroller.config.ShareTextSource;
import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(key = "com.evsaria.android.m_sharecontroller.service.BaseShareModule", module = "com.evsaria.android.m_sharecontroller")
public interface IBaseShareService {

    /**
     * ShareHelper maps VIDEO to the isVideo flag of ShareData and GIF to its isGif flag; NONE sets
     * neither flag.
     */
    enum AdditionIconType {
        NONE, GIF, VIDEO
    }

    OptionBuilder createOptionBuilder(Activity activity);

    void setShareTextSource(ShareTextSource textSource);

    void setShareInfo(ShareInfo shareInfo);
}
