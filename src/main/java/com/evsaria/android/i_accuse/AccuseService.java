/*
 * Contract for the accuse module, mapped by ServiceDeclaration to its implementation. Each open
 * call takes the host Activity and the topic id involved.
 */
package com.evsaria.android.i_accuse;

import android.app.Activity;
import android.content.Context;

import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(className = "com.evsaria.android.m_accuse.AccuseModule", packageName = "com.evsaria.android.m_accuse")
public interface AccuseService {

    void init(Context context);

    void openAccusePage(Activity activity, long topicId);

    void openAccuseDialog(Activity activity, long topicId);

    /**
     * Variant of the dialog call that also passes the parent topic's id.
     */
    void openAccuseDialogWithParent(Activity activity, long topicId, long parentTopicId);
}
