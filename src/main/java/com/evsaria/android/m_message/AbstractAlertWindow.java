/*
 * Base for alert messages. A subclass supplies a title and an optional image, and createAlertView
 * inflates the shared alert layout from them. The show method hands the instance to the queue of
 * the AlertWindowManager singleton. A click listener set through the builder call is stored here
 * and runs only when notifyClick is called.
 */
package com.evsaria.android.m_message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.i_message.MessageBuilder;
import com.evsaria.android.uikit.image.FrescoHelper;

public abstract class AbstractAlertWindow implements MessageBuilder {

    private View.OnClickListener clickListener;

    AbstractAlertWindow() {
    }

    View createAlertView(Context context) {
        // Inflated with no parent and not attached, so the caller decides where the view goes.
        View view = LayoutInflater.from(context).inflate(R.layout.message_layout_alert_window, null, false);
        SimpleDraweeView imageView = view.findViewById(R.id.iv_portrait);
        ImageModel imageModel = getImage();
        if (imageModel != null) {
            FrescoHelper.display(imageView, imageModel.toImageInfo());
        } else {
          // Without an image the portrait is removed from the layout rather than left blank.
          imageView.setVisibility(View.GONE);
        }

        ((TextView)view.findViewById(R.id.txt_title)).setText(getTitle());
        return view;
    }

    protected abstract CharSequence getTitle();

    protected abstract ImageModel getImage();

    void notifyClick(View view) {
       if (clickListener != null) {
           clickListener.onClick(view);
       }
    }

    @Override
    public MessageBuilder setActionListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    @Override
    public void show() {
        AlertWindowManager.getInstance().enqueueAlert(this);
    }
}
