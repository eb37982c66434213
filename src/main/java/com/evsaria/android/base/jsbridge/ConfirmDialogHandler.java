/*
 * Shows a native confirm dialog with the message the page sends, and later tells the page which
 * button was tapped. attach stores the context and bridge. handle saves the request's callbackId
 * in a field, clears pending and opens the dialog. Its OK and Cancel listeners each send code 0
 * with is_confirm set to the string "true" or "false". An empty message opens no dialog and marks
 * the response pending instead.
 */
package com.evsaria.android.base.jsbridge;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.evsaria.android.base.R;
import com.evsaria.android.uikit.base.AppAlertDialog;
import com.evsaria.android.web.bridge.JsPlugin;
import com.evsaria.ies.uikit.dialog.AlertDialog;
import com.evsaria.ies.web.jsbridge.JsBridge;
import com.evsaria.ies.web.jsbridge.JsRequest;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmDialogHandler implements JsPlugin {

    private WeakReference<Context> contextRef;
    private JsBridge jsBridge;
    /**
     * Every handle call overwrites this field, and the button listeners read it when tapped, so
     * they always answer the most recent request.
     */
    private String callbackId;

    @Override
    public void attach(WeakReference<Context> context, JsBridge jsBridge) {
        contextRef = context;
        this.jsBridge = jsBridge;
    }

    @Override
    public void handle(JsRequest request, JSONObject response) throws Exception {
        // A cleared or never-attached context returns without touching the response or the pending
        // flag.
        if (contextRef == null || contextRef.get() == null) {
            return;
        }

        String message = request.data.optString("message");
        callbackId = request.callbackId;
        request.pending = false;

        // the dialog shows the message sent by the page
        if (!TextUtils.isEmpty(message)) {
            showConfirmDialog(contextRef.get(), message);
        } else {
            JsResponseHelper.markPending(response);
        }
    }

    private void showConfirmDialog(Context context, String message) {
        // The night-mode provider is set through the class rather than the builder, and it forces
        // night mode off before each dialog is built.
        AppAlertDialog.setNightMode(new AlertDialog.NightModeProvider() {
            @Override
            public boolean isNightMode() {
                return false;
            }
        });
        AppAlertDialog.Builder builder = new AppAlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                JSONObject ret = new JSONObject();
                try {
                    // The value is the string "true", not a JSON boolean. Cancel sends "false"
                    // with the same code 0, so the page can tell the two apart only by this field.
                    ret.put("is_confirm", "true");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsResponseHelper.sendCodeWithData(jsBridge, callbackId, 0, ret);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("is_confirm", "false");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsResponseHelper.sendCodeWithData(jsBridge, callbackId, 0, ret);
            }
        });
        builder.create().show();
    }
}
