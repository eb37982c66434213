/*
 * Subclasses the kit's AlertDialog without changing behavior: show and create only delegate to the
 * superclass, and the nested Builder passes its context plus the constant 1 to the parent builder.
 */
package com.evsaria.android.uikit.base;

import android.content.Context;

import com.evsaria.ies.uikit.dialog.AlertDialog;

public class AppAlertDialog extends com.evsaria.ies.uikit.dialog.AlertDialog {
    @Override
    public void show() {
        super.show();
    }

    protected AppAlertDialog() {
        super(null);
    }

    public static class Builder extends com.evsaria.ies.uikit.dialog.AlertDialog.Builder {

        public Builder(Context context) {
            super(context, 1);
        }

        @Override
        public AlertDialog create() {
            return super.create();
        }
    }
}
