/*
 * Stand-in for the ies UI kit's AlertDialog and its Builder.
 */
package com.evsaria.ies.uikit.dialog;

import android.app.Dialog;
import android.content.Context;

public class AlertDialog extends Dialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context, int theme) {
            this.context = context;
        }

        public AlertDialog create() {
            return new AlertDialog(context);
        }
    }
}
