/*
 * Turns pushed JSON messages into system notifications, and can also open a launch screen directly
 * from a raw message. showPushDialogWithCancel parses the payload, hops to the main thread,
 * optionally fetches a picture through Fresco, then buildAndShow assembles a Notifier from the
 * payload's flags, adjusted by the phone's ringer mode. When a custom sound is wanted, showing
 * waits until a sound file is downloaded or the bundled default is chosen. All state is static
 * apart from the activity provider held by the singleton.
 */
package com.evsaria.android.m_pushui.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.evsaria.android.i_push.PushActivityProvider;
import com.evsaria.android.i_push.PushUIService;
import com.evsaria.android.m_pushui.BitmapDataSubscriber;
import com.evsaria.android.m_pushui.R;
import com.evsaria.android.m_pushui.notifier.Notifier;
import com.evsaria.android.m_pushui.notifier.NotifierFactory;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.collection.WeakHandler;

import java.io.File;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier implements PushUIService {
    private static final String TAG = PushNotifier.class.getSimpleName();
    /**
     * Checked first in loadImageAndNotify; when false, notifications are built with no picture
     * whatever the message asks for.
     */
    private static boolean sImageEnabled = true; //图片通知是否开启
    /**
     * Its message callback does nothing: the handler is used only to post runnables onto the main
     * looper.
     */
    private static WeakHandler sMainHandler = new WeakHandler(Looper.getMainLooper(), new WeakHandler.IHandler() {
        @Override
        public void handleMsg(Message msg) {
        }
    });
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance; the first caller creates it under the class lock.
     */
    private static volatile PushNotifier sInstance;

    public static PushNotifier getInstance() {
        if (sInstance == null) {
            synchronized (PushNotifier.class) {
                if (sInstance == null) {
                    sInstance = new PushNotifier();
                }
            }
        }
        return sInstance;
    }

    public PushActivityProvider getListener() {
        return listener;
    }

    /**
     * Set through setActivityProvider and read back only through getListener in this class.
     */
    private PushActivityProvider listener;

    @Override
    public void setActivityProvider(PushActivityProvider listener) {
        this.listener = listener;
    }

    @Override
    public void showPushDialogWithCancel(Context context, int ignoreTime, String rawMessage, int notifyId, String pushLabelNew, boolean pushSound) {
        // Despite the dialog name, this path posts a system notification rather than opening a
        // screen.
        showPushNotification(context, ignoreTime, rawMessage, notifyId, pushLabelNew, pushSound);
    }

    /**
     * 来自网络透传的adPushData进行消息展示
     * use_led: true/false
     * use_vibrator: true/false
     * sound: true/false
     * sound_url: 自定义铃声的下载地址
     * open_url: 跳转的url
     *
     * @param adPushData 透传的原始数据
     */
    private static void showFromJson(final Context context, String adPushData, int notifyId, String pushLabelNew, boolean pushSound) {
        // Empty or null payloads are dropped with nothing shown.
        if (StringUtils.isEmpty(adPushData)) {
            return;
        }
        try {
            // Missing keys fall back to defaults: pass_through 1, image_type 0 (which blocks the
            // picture), id 0, alert_type 0, and empty strings for text, title and image_url.
            // Malformed JSON is caught below and nothing is shown.
            final JSONObject object = new JSONObject(adPushData);
            final int passThrough = object.optInt("pass_through", 1);
            final String text = object.optString("text");
            final String title = object.optString("title");
            final String imageUrl = object.optString("image_url");
            final int imageType = object.optInt("image_type", 0);
            final int id = object.optInt("id", 0);
            final int alertType = object.optInt("alert_type", 0);

            // Building continues on the main thread, so the image pipeline and Notifier are
            // started from there no matter which thread delivered the push.
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadImageAndNotify(object, text, title, id, context, passThrough, imageUrl, imageType, alertType, notifyId, pushLabelNew, pushSound);
                }
            });
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void showPushDialog(Context context, int ignoreTime, String rawMessage, int notifyId, String pushLabelNew) {
        try {
            // Unlike the notification path, this starts the launch activity at once; a malformed
            // message is swallowed and nothing opens.
            JSONObject rawObject = new JSONObject(rawMessage);
            Intent intent = buildLaunchIntent(context, rawObject, notifyId, pushLabelNew);
            // Required because the activity is started from the application context, which has no
            // task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public void detachActivity(Activity activity) {

    }

    /**
     * 是否允许大图通知（imageType 为 0 时不允许）
     *
     * @param imageType 图片类型
     */
    private static boolean isImageAllowed(int imageType) {
        // Example: imageType 2 on a brand not matched below gives true, imageType 0 gives false;
        // the brand check can only turn true into false.
        boolean allow = (imageType != 0);
        // Any error while reading the brand keeps the imageType decision.
        try {
            if ("Hisense".equalsIgnoreCase(Build.BRAND)) {//对海信手机屏蔽图片通知
                allow = false;
            }
        } catch (Throwable ignored) {

        }
        return allow;
    }

    private static void loadImageAndNotify(final JSONObject outsideJsonObject, final String outsideText, final String outsideTitle, final int outsideId,
                                           final Context outsideContext, final int outsidePassThrough, String outsideImageUrl, final int outsideImageType,
                                           int outsideAlertType, final int outsideNotifyId, final String outsidePushLabelNew, final boolean outsidePushSound) {
        // A picture is fetched only when the global switch is on, the URL is non-empty and
        // isImageAllowed agrees; otherwise the notification goes out at once without one.
        if (sImageEnabled && !StringUtils.isEmpty(outsideImageUrl) && isImageAllowed(outsideImageType)) {
            ImageRequest build = ImageRequestBuilder.newBuilderWithSource(Uri.parse(outsideImageUrl)).build();
            // Both outcomes end in buildAndShow, so a failed image fetch still shows the
            // notification, only with a null bitmap.
            Fresco.getImagePipeline().fetchDecodedImage(build, null).subscribe(new BitmapDataSubscriber() {

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    buildAndShow(outsideJsonObject, outsideText, outsideTitle, outsideId, outsideContext, null, outsideImageType,
                            outsideAlertType, outsideNotifyId, outsidePushLabelNew, outsidePushSound);
                }

                @Override
                protected void onBitmapReady(Bitmap bitmap) {
                    buildAndShow(outsideJsonObject, outsideText, outsideTitle, outsideId, outsideContext, bitmap, outsideImageType,
                            outsideAlertType, outsideNotifyId, outsidePushLabelNew, outsidePushSound);
                }
            }, new Executor() {
                @Override
                public void execute(Runnable command) {
                    // Delivers the subscriber callbacks on the main looper, keeping buildAndShow
                    // on the same thread as the no-image branch.
                    new Handler(Looper.getMainLooper()).post(command);
                }
            });
        } else {
            buildAndShow(outsideJsonObject, outsideText, outsideTitle, outsideId, outsideContext, null,
                    outsideImageType, outsideAlertType, outsideNotifyId, outsidePushLabelNew, outsidePushSound);
        }
    }

    /**
     * Reads a flag that may be a number, a boolean or a string. Worked cases: 1 or 3 give true, 0
     * gives false, "true" is not an int so optInt returns -1 and optBoolean parses it to true; a
     * missing key or JSON null keeps defaultValue, as does a null object.
     */
    public static boolean optBooleanFlag(JSONObject jsonObject, String name, boolean defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        if (!jsonObject.isNull(name)) {
            int v = jsonObject.optInt(name, -1);
            if (v >= 1) {
                defaultValue = true;
            } else if (v == 0) {
                defaultValue = false;
            } else {
                defaultValue = jsonObject.optBoolean(name, defaultValue);
            }
        }
        return defaultValue;
    }

    private static void buildAndShow(JSONObject jsonObject, String text, String title, int id, Context context,
                                     Bitmap thumbBitmap, int imageType, int alertType, int pushNotifyId, String pushLabelNew, boolean pushSound) {
        // The launch intent is built from the message itself, so open_url in the payload decides
        // where a tap leads.
        Intent contentIntent = buildLaunchIntent(context, jsonObject, pushNotifyId, pushLabelNew);
        Intent deleteIntent = buildPlaceholderIntent(context, id);

        // All three flags default to off when the payload omits them.
        boolean light = optBooleanFlag(jsonObject, "use_led", false);
        boolean vibrator = optBooleanFlag(jsonObject, "use_vibrator", false);
        boolean customSound = optBooleanFlag(jsonObject, "sound", false);
        String openUrl = jsonObject.optString("open_url");

        // The ringer mode can only switch flags off: silent clears vibration and custom sound,
        // vibrate clears custom sound, normal keeps both, unknown modes clear both. If the lookup
        // throws, the payload flags stand unchanged.
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            switch (audioManager.getRingerMode()) {//获取当前手机设置的铃声模式
                case AudioManager.RINGER_MODE_SILENT://静音
                    vibrator = false;
                    customSound = false;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE://震动
                    customSound = false;
                    break;
                case AudioManager.RINGER_MODE_NORMAL://响铃
                    break;
                default:
                    customSound = false;
                    vibrator = false;
                    break;
            }
        } catch (Throwable throwable) {
        }
        // Stays null when vibration is off, so no pattern is given to the Notifier.
        long[] vibrate = null;
        if (vibrator) {
            //第一个是等待多长时间，第二个是震动持续时间
            vibrate = new long[]{100, 500, 100, 500};
        }

        // The notification id is the payload's id field (0 when absent), not pushNotifyId.
        Notifier notifier = NotifierFactory.create(context, alertType, imageType, openUrl, pushSound).setNotificationId(id).setContent2(title, text, thumbBitmap)
                .setContentIntent(contentIntent).setDeleteIntent(deleteIntent).setVibrate(vibrate);

        // LED settings are applied only when use_led is on.
        if (light) {
            notifier.setLights(0xff00ff00, 1000, 2500);
        }
        // With a custom sound, showing is handed to playCustomSound, which calls show itself once
        // a sound URI is chosen; otherwise the notification is shown now.
        if (customSound) {
            playCustomSound(context, jsonObject, notifier);
        } else {
            notifier.show();
        }
    }

    private static void playCustomSound(final Context context, JSONObject jsonObject, final Notifier notifier) {
        // getExternalCacheDir returns null when shared storage is unavailable; then, or with no
        // sound_url, the bundled raw sound is used.
        String soundUrl = jsonObject.optString("sound_url");
        final File soundDir = context.getExternalCacheDir();
        Uri defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.push_default_sound);
        if (soundDir != null && !TextUtils.isEmpty(soundUrl)) {
            // The file is saved as push_sound in the cache directory and read back from that same
            // path on success; a failed download falls back to the bundled sound, so both
            // callbacks end in show.
            Downloader.with(context).url(soundUrl).savePath(soundDir.getAbsolutePath()).name("push_sound").mainThreadListener(new AbsDownloadListener() {
                @Override
                public void onSuccessed(DownloadInfo downloadInfo) {
                    super.onSuccessed(downloadInfo);
                    File file = new File(soundDir, "push_sound");
                    notifier.setSound(Uri.fromFile(file)).show();
                }

                @Override
                public void onFailed(DownloadInfo downloadInfo, BaseException e) {
                    super.onFailed(downloadInfo, e);
                    notifier.setSound(defaultSoundUri).show();
                }
            }).download();
        } else {
            notifier.setSound(defaultSoundUri).show();
        }
    }

    static void showPushNotification(Context context, int ignoreTime, String rawMessage, int notifyId, String pushLabelNew, boolean pushSound) {
        showFromJson(context, rawMessage, notifyId, pushLabelNew, pushSound);
    }

    private static Intent buildLaunchIntent(Context context, JSONObject params, int notifyId, String pushLabelNew) {
        // The data URI starts as the fixed launch URI and is replaced by open_url when the payload
        // has one; the id extra is the payload id read as a long, 0 when missing.
        Intent intent = new Intent("com.evsaria.android.superb.launch");
        intent.putExtra("id", params.optLong("id", 0));
        intent.setData(Uri.parse("bds://main/launch"));
        try {
            String openUrl = params.optString("open_url");
            if (!TextUtils.isEmpty(openUrl)) {
                intent.setData(Uri.parse(openUrl));
            }
        } catch (Exception ignored) {
        }
        return intent;
    }

    private static Intent buildPlaceholderIntent(Context context, int id) {
        return null;
    }
}
