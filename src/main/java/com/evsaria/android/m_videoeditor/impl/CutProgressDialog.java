/*
 * Progress dialog with its own layout: showProgress builds a titleless, non-cancelable dialog with
 * range 0 to 100, shows it, then swaps in the custom layout. setProgress and setMessage mirror
 * each value into the CustomProgressView and the message TextView of that layout, looking both up
 * on every call, so they expect the layout to be set already.
 */
package com.evsaria.android.m_videoeditor.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.evsaria.android.m_videoeditor.R;

public class CutProgressDialog extends ProgressDialog {

    public CutProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Set the current progress.
     *
     * @param value the progress number.
     */
    @Override
    public void setProgress(int value) {
        super.setProgress(value);
        CustomProgressView customProgressView = (CustomProgressView) findViewById(R.id.customProgressView);
        customProgressView.setProgress(value);
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        TextView messageView = (TextView) findViewById(R.id.message);
        messageView.setText(message);
    }

    public static CutProgressDialog showProgress(Context context, String message) {
        CutProgressDialog dialog = new CutProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        // Window features must be requested before content is set, which happens after show below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setIndeterminate(false);
        dialog.setMax(100);
        dialog.show();
        dialog.setContentView(R.layout.videoeditor_dialog_progress);
        dialog.setMessage(message);
        return dialog;
    }
}
