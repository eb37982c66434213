/*
 * Adapts the app's alert dialog builder to the download library's fluent dialog contract. Each
 * setter forwards one setting to the wrapped builder and returns this, so calls can be chained.
 * The no-argument a() then creates a dialog from whatever the builder holds at that moment and
 * wraps it in DownloadDialog, which can only show it and report whether it is showing. Call the
 * setters before a(); a() can be called more than once, creating a new dialog each time.
 */
package com.evsaria.android.base.download;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.socialbase.appdownloader.b.a;
import com.ss.android.socialbase.appdownloader.b.e;
import com.ss.android.socialbase.appdownloader.b.f;
import com.evsaria.android.uikit.base.AppAlertDialog;
import com.evsaria.ies.uikit.dialog.AlertDialog;

public class DownloadDialogBuilder extends a {

    /**
     * Assigned once in the constructor and never replaced; the null checks in the setters only
     * guard the forwarding.
     */
    private AlertDialog.Builder dialogBuilder;

    public DownloadDialogBuilder(Context context) {
        dialogBuilder = new AppAlertDialog.Builder(context);
    }

    private static class DownloadDialog implements e {
        private AlertDialog dialog;

        public DownloadDialog(AlertDialog.Builder builder) {
            // The dialog is created immediately, so settings added to the builder after this
            // wrapper exists are not part of it.
            this.dialog = builder.create();
        }

        @Override
        public void a() {
            if (this.dialog != null) {
                this.dialog.show();
            }
        }

        @Override
        public boolean b() {
            // A wrapper whose dialog is null reports false rather than failing.
            if (this.dialog != null) {
                return this.dialog.isShowing();
            }
            return false;
        }
    }

    @Override
    public f a(int titleResId) {
        if (this.dialogBuilder != null) {
            this.dialogBuilder.setTitle(titleResId);
        }
        return this;
    }

    @Override
    public f a(String title) {
        if (this.dialogBuilder != null) {
            this.dialogBuilder.setTitle(title);
        }
        return this;
    }

    @Override
    public f a(int msgResId, DialogInterface.OnClickListener listener) {
        if (this.dialogBuilder != null) {
            // The positive button takes a string resource id for its label, together with the
            // click listener.
            this.dialogBuilder.setPositiveButton(msgResId, listener);
        }
        return this;
    }

    @Override
    public f b(int msgResId, DialogInterface.OnClickListener listener) {
        if (this.dialogBuilder != null) {
            // Same as the positive button, but it sets the negative button.
            this.dialogBuilder.setNegativeButton(msgResId, listener);
        }
        return this;
    }

    @Override
    public f a(DialogInterface.OnCancelListener listener) {
        if (this.dialogBuilder != null) {
            this.dialogBuilder.setOnCancelListener(listener);
        }
        return this;
    }

    @Override
    public e a() {
        return new DownloadDialog(this.dialogBuilder);
    }
}
