/*
 * Service interface for publishing content: a setup call with a Context, a permission check, a
 * chooser and a dialog to start a publish, and open, delete and share operations that address a
 * published item by a long id. It also declares a module key and module name through its
 * annotation.
 */
package com.evsaria.android.mi.publish;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.ies.sm.service.ServiceDeclaration;

import java.util.List;
import java.util.Map;

@ServiceDeclaration(key = "com.evsaria.android.module.publish.impl.PublishModule", module = "com.evsaria.android.mi.publish")
public interface PublishService {

    void initPublish(Context context);
    boolean checkPublishPermission(Context context, String permission);
    /**
     * dismissListener is the standard Android DialogInterface callback run when a dialog is
     * dismissed.
     */
    void showChooser(Activity activity, long userId, long categoryId, List<? extends IChooserModel> publishMetaList, DialogInterface.OnDismissListener dismissListener, Map<String, ? extends Object> showmap);
    void showPublishDialog(int type, final PublishListener publishListener);
    void openPublish(long id);
    void deletePublish(long id);
    void sharePublish(Activity activity, long id, String title, String desc, String image, String url);
}
