/*
 * Builds a system-styled expanded-text notification on the inherited builder, in place of the
 * custom layout that StandardNotifier would set. Posting in show() is inherited.
 */
package com.evsaria.android.m_pushui.notifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evsaria.android.m_pushui.R;

public class BigTextNotifier extends StandardNotifier {

    BigTextNotifier(Context context) {
        super(context);
    }

    @Override
    public Notifier setContent2(CharSequence title, CharSequence tips, Bitmap bitmap) {
        // With no bitmap, the status icon becomes the large icon if it decodes to a
        // BitmapDrawable. Otherwise the large icon stays null.
        if (bitmap == null) {
            //解码icon
            Drawable d = context.getResources().getDrawable(R.drawable.status_icon);
            if (d instanceof BitmapDrawable) {
                BitmapDrawable dr = (BitmapDrawable) d;
                bitmap = dr.getBitmap();
            }
        }


        // Tips appear both as the collapsed text and as the expanded big text. API 21 and up gets
        // the status_icon_l small icon.
        builder.setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(tips)
                .setSmallIcon(Build.VERSION.SDK_INT > 20 ? R.drawable.status_icon_l : R.drawable.status_icon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(tips))
                .setLargeIcon(bitmap);

        return this;
    }
}
