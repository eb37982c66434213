/*
 * Adds a custom expanded layout on top of the standard collapsed one, so the notification carries
 * both views.
 */
package com.evsaria.android.m_pushui.notifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.evsaria.android.m_pushui.R;

public class FullScreenNotifier extends StandardNotifier {

    FullScreenNotifier(Context context) {
        super(context);
    }

    @Override
    public Notifier setContent2(CharSequence title, CharSequence tips, Bitmap bitmap) {
        // super sets the collapsed view, icons and ticker first. The big view then shows the same
        // title, tips and bitmap.
        super.setContent2(title, tips, bitmap);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.push_full_screen_notication);
        contentView.setTextViewText(R.id.notification_txt_logo, title);
        contentView.setTextViewText(R.id.notification_txt_tips, tips);
        contentView.setImageViewBitmap(R.id.notification_img, bitmap);
        builder.setCustomBigContentView(contentView);

        return this;
    }
}
