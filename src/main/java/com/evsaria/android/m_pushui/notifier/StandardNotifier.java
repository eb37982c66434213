/*
 * Builds and posts a system notification through one NotificationCompat builder that every setter
 * configures. setContent2 fills a custom layout with the title, tips, bitmap and current time, and
 * subclasses reuse the same builder. show() stamps the time and posts under the tag app_notify
 * with the stored id, so a later show with the same id replaces the earlier notification.
 */
package com.evsaria.android.m_pushui.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.evsaria.android.m_pushui.R;
import com.evsaria.ies.uikit.helper.NightModeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StandardNotifier implements Notifier {
    private static final String logTag = StandardNotifier.class.getSimpleName();

    /**
     * Shared with subclasses, which restyle it before show().
     */
    protected NotificationCompat.Builder builder;
    protected Context context;

    /**
     * Stays 0 if setNotificationId is never called.
     */
    private int notificationId;

    StandardNotifier(Context context) {
        this.context = context;
        builder = new NotificationCompat.Builder(context);
    }

    @Override
    public void show() {
        builder.setWhen(System.currentTimeMillis());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            try {
                // Any exception from building or posting is discarded, so show() does not throw.
                manager.notify("app_notify", notificationId, builder.build());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public Notifier setNotificationId(int nodifycationId) {
        this.notificationId = nodifycationId;
        return this;
    }

    @Override
    public Notifier setSound(Uri sound) {
        // Only the system default sound is switched on. The given Uri is checked for null but is
        // not played.
        if (sound != null) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        return this;
    }

    @Override
    public Notifier setVibrate(long[] vibrate) {
        if (vibrate != null) {
            builder.setVibrate(vibrate);
        }
        return this;
    }

    @Override
    public Notifier setContent2(CharSequence title, CharSequence tips, Bitmap bitmap) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.push_standard_notification);
        contentView.setTextViewText(R.id.notification_txt_logo, title);
        contentView.setTextViewText(R.id.notification_txt_tips, tips);
        contentView.setImageViewBitmap(R.id.notification_img, bitmap);

        // The time of building, such as 14:05, is shown in the layout's timer text.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String str = df.format(new Date(System.currentTimeMillis()));
        contentView.setTextViewText(R.id.notification_txt_timer, str);

        if (Build.VERSION.SDK_INT > 20) {
            try {
                // In night mode on API 21 and up, the layout root gets a white background. Errors
                // from this lookup are ignored.
                if (NightModeHelper.isNightMode(context)) {
                    contentView.setInt(R.id.root, "setBackgroundColor", context.getResources().getColor(android.R.color.white));
                }
            } catch (Throwable e) {
            }
        }

        // The ticker uses the title, the notification dismisses itself on tap, and the bitmap also
        // serves as the large icon.
        builder.setTicker(title).setAutoCancel(true).setSmallIcon(Build.VERSION.SDK_INT > 20 ? R.drawable.status_icon_l : R.drawable.status_icon).setLargeIcon(bitmap)
                .setContent(contentView);
        return this;
    }

    @Override
    public Notifier setContentIntent(Intent contentIntent) {
        // A request code taken from the current time gives each notification its own
        // PendingIntent, so each one keeps its own extras.
        builder.setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return this;
    }

    @Override
    public Notifier setDeleteIntent(Intent intent) {
        if (intent != null) {
            // Request code and flags are both 0, so an equal intent matches and reuses an earlier
            // delete PendingIntent.
            builder.setDeleteIntent(PendingIntent.getService(context, 0, intent, 0));
        }
        return this;
    }

    @Override
    public Notifier setLights(int ledARGB, int ledOnMS, int ledOffMS) {
        builder.setLights(ledARGB, ledOnMS, ledOffMS);
        return this;
    }
}
