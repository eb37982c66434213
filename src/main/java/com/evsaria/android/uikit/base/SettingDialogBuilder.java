/*
 * Builds a two-button settings dialog around a single layout inflated in the constructor. Each
 * setter writes straight into that view and returns the builder for chaining, while cancelable and
 * the two click listeners are only stored until create. create wraps the view in a new Dialog and
 * binds the button handlers, which call the stored listener if any and then dismiss.
 */
package com.evsaria.android.uikit.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evsaria.android.uikit.R;
import com.evsaria.common.utility.UIUtils;

public class SettingDialogBuilder {
    private Context context;
    private View contentView;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    /**
     * Holds the dialog from the latest create call; the click handlers read this field at click
     * time, so they dismiss whichever dialog create built last.
     */
    Dialog dialog;
    /**
     * Dialogs are not cancelable unless setCancelable(true) is called before create.
     */
    private boolean cancelable = false;
    /**
     * Top padding applied to the title bar once a message is set, computed once from 22dp.
     */
    private int paddingTop;


    public SettingDialogBuilder(Context context) {
        this.context = context;
        // Inflated once here, so every setter can run before create and create reuses this same
        // view.
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_setting_base_profile_dialog_layout, null);
        paddingTop = (int) UIUtils.dip2Px(context, 22.0F);
    }

    public SettingDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public SettingDialogBuilder setTitle(String title) {
        ((TextView) contentView.findViewById(R.id.my_setting_dialog_title)).setText(title);
        return this;
    }

    public SettingDialogBuilder setTitleRes(int titleRes) {
        ((TextView) contentView.findViewById(R.id.my_setting_dialog_title)).setText(titleRes);
        return this;
    }

    public SettingDialogBuilder setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public SettingDialogBuilder setNegativeListener(View.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }


    /**
     * Without a message the content area keeps its layout visibility and the title bar its default
     * padding; setting one reveals the content area and pushes the title down by paddingTop.
     */
    public SettingDialogBuilder setMessage(String message) {
        contentView.findViewById(R.id.my_setting_dialog_titlebar).setPadding(0,paddingTop,0,0);
        contentView.findViewById(R.id.my_setting_dialog_content).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.my_setting_dialog_message)).setText(message);
        return this;
    }

    public SettingDialogBuilder setMessageRes(int messageRes) {
        contentView.findViewById(R.id.my_setting_dialog_titlebar).setPadding(0,paddingTop,0,0);
        contentView.findViewById(R.id.my_setting_dialog_content).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.my_setting_dialog_message)).setText(messageRes);
        return this;
    }

    public SettingDialogBuilder setPositiveText(String positiveText) {
        ((TextView) contentView.findViewById(R.id.my_setting_dialog_tx_positive)).setText(positiveText);
        return this;
    }

    public SettingDialogBuilder setPositiveTextRes(int positiveTextRes) {
        // Resource variants resolve the string through the builder's context and reuse the String
        // setter.
        return setPositiveText(context.getString(positiveTextRes));
    }

    public SettingDialogBuilder setNegativeText(String negativeText) {
        ((TextView) contentView.findViewById(R.id.my_setting_dialog_tx_negative)).setText(negativeText);
        return this;
    }

    public SettingDialogBuilder setNegativeTextRes(int negativeTextRes) {
        return setNegativeText(context.getString(negativeTextRes));
    }


    public SettingDialogBuilder setContentBackground(int resId) {
        contentView.findViewById(R.id.my_setting_dialog_content).setBackgroundResource(resId);
        return this;
    }

    /**
     * Each call makes a fresh Dialog with the my_setting_dialog style, but all of them share the
     * one contentView and the click handlers set on it.
     */
    public Dialog create() {
        dialog = new Dialog(context, R.style.my_setting_dialog);
        dialog.setCancelable(cancelable);
        dialog.setContentView(contentView);
        (contentView.findViewById(R.id.my_setting_dialog_tx_positive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, and both branches dismiss, so a listener
                // cannot keep the dialog open.
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                    dialog.dismiss();
                }else {
                    dialog.dismiss();
                }

            }
        });
        (contentView.findViewById(R.id.my_setting_dialog_tx_negative)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                    dialog.dismiss();
                }else {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }
}
