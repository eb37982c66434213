/*
 * Shows toasts in two ways. The static showText, showToastView and showResource helpers each build
 * a fresh platform Toast from a shared simple layout, centered, with optional text and icon.
 * showTextTyped, and showResourceForDuration with a non-Application context, instead wrap the text
 * in a StickyToast and hand it to the singleton. The singleton keeps one current request,
 * dismisses it before showing the next, and posts a ToastTask on the main-thread handler to hide
 * the new one after its duration. That task clears the showing flag and lets processQueue post the
 * next queued task.
 */
package com.evsaria.android.uikit.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.android.uikit.R;

import java.util.LinkedList;
import java.util.Queue;

public class ToastUtils {
    /**
     * Request currently on screen; displayRequest replaces it and dismissCurrent tears it down.
     */
    private StickyToast currentRequest;
    /**
     * Kept so dismissCurrent can remove the scheduled hide; otherwise the stale task would still
     * run, clearing showing and advancing the queue while a newer request is up.
     */
    private ToastTask pendingTask;
    /**
     * True from a successful show until dismissal; processQueue polls only while it is false.
     */
    private boolean showing;
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile ToastUtils instance;
    /**
     * Bound to the main looper, so hide and queue tasks run on the UI thread whatever thread
     * called in.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Queue<ToastUtils.ToastTask> queue = new LinkedList<>();

    private ToastUtils() {
    }

    public static ToastUtils getInstance() {
        if (instance == null) {
            synchronized (ToastUtils.class) {
                if (instance == null) {
                    instance = new ToastUtils();
                }
            }
        }

        return instance;
    }

    public static void showResource(Context context, int resId) {
        showResourceForDuration(context, resId, 0);
    }

    public static void showResourceForDuration(Context context, int resId, int duration) {
        if (context != null) {
            // An Application context goes to the plain Toast path with duration taken as
            // milliseconds; any other context gets the StickyToast path.
            if (context instanceof Application) {
                showResourceForMillis(context, resId, (long) duration);
            } else {
                String simpleContentString = null;
                // A resId of 0 or below leaves the text null instead of looking up a resource.
                if (resId > 0) {
                    simpleContentString = context.getResources().getString(resId);
                }

                showTextTyped(context, simpleContentString, duration);
            }
        }

    }

    public static void showTextTyped(Context ctx, String text, int duration) {
        if (ctx != null) {
            // A positive duration is the toast's time in ms; otherwise it keeps its default.
            StickyToast request = (duration > 0 ? new StickyToast(ctx, 1, duration) : new StickyToast(ctx, 1)).setSimpleContent(text, 0);
            getInstance().displayRequest(request);
        }
    }

    public static void showTextForMillis(Context ctx, String text, long millis) {
        showToastView(ctx, text, 0, millis);
    }

    public static void showText(Context ctx, String text) {
        if (!TextUtils.isEmpty(text)) {
            showToastView(ctx, text, 0, 0L);
        }

    }


    public static void showToastView(Context ctx, String text, int drawable, final long millis) {
        if (ctx != null) {
            final Toast toast = new Toast(ctx.getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            // Zero means the short platform duration; any other value leaves the duration unset
            // and instead cancels the toast after millis, e.g. 800 ends it after 0.8 s.
            if (millis == 0L) {
                toast.setDuration(Toast.LENGTH_SHORT);
            } else {
                // new Handler() binds to the calling thread's Looper, so the cancel runs on that
                // thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, millis);
            }
            View toastView = LayoutInflater.from(ctx).inflate(R.layout.toast_simple, (ViewGroup) null);
            TextView textView = toastView.findViewById(R.id.text);
            ImageView imageView = toastView.findViewById(R.id.icon);
            if (!TextUtils.isEmpty(text) && textView != null) {
                textView.setText(text);
            } else if (textView != null) {
                textView.setVisibility(View.GONE);
            }

            // Only a positive drawable id shows the icon; showResourceForMillis and
            // showResourceDefault pass 0, so their icon is hidden.
            if (drawable > 0 && imageView != null) {
                imageView.setImageResource(drawable);
            } else if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }

            toast.setView(toastView);
            toast.show();
        }
    }

    public static void showResourceForMillis(Context ctx, int resId, long millis) {
        showResourceWithIcon(ctx, resId, 0, millis);
    }

    public static void showResourceDefault(Context ctx, int resId) {
        showResourceWithIcon(ctx, resId, 0, 0L);
    }

    public static void showResourceWithIcon(Context ctx, int resId, int icon, long millis) {
        String text = null;
        // ctx is not null-checked here, so a positive resId needs a non-null context;
        // showToastView itself ignores a null ctx.
        if (resId > 0) {
            text = ctx.getString(resId);
        }
        showToastView(ctx, text, icon, millis);
    }

    // Every branch is guarded by a null context check and therefore never builds a request.
    private static StickyToast buildRequest(int type, int resId, int duration, int icon, View view) {
        StickyToast request = null;
        switch (type) {
            case 1:
                if (null != null) {
                    String simpleContentString = null;
                    if (resId > 0) {
                        simpleContentString = ((Context) null).getResources().getString(resId);
                    }

                    request = (new StickyToast((Context) null, 1)).setSimpleContent(simpleContentString, duration);
                }
                break;
            case 2:
                if (null != null) {
                    String stickyContentString = null;
                    if (resId > 0) {
                        stickyContentString = ((Context) null).getResources().getString(resId);
                    }

                    if (!TextUtils.isEmpty(stickyContentString)) {
                        request = (new StickyToast((Context) null, 2)).setStickyText(stickyContentString, icon);
                    }
                }
                break;
            default:
                if (null != null && view != null) {
                    request = (new StickyToast((Context) null, 3)).setCustomView(view);
                }
        }

        return request;
    }

    /**
     * Only a request for which isSameContext(null) returns true is shown; any other is released.
     * The current toast is dismissed first, the new one shown, and an action 2 ToastTask posted to
     * hide it after getDuration() ms.
     */
    private synchronized void displayRequest(StickyToast request) {
        if (request != null) {
            if (request.isSameContext(null)) {
                this.dismissCurrent(false);
                this.currentRequest = request;

                try {
                    this.currentRequest.show();
                    this.pendingTask = new ToastTask(2, this.currentRequest);
                    this.handler.postDelayed(this.pendingTask, this.currentRequest.getDuration());
                    this.showing = true;
                } catch (Exception e) {
                    this.currentRequest.release();
                    this.currentRequest = null;
                    e.printStackTrace();
                }
            } else {
                request.release();
            }
        }

    }

    private void processQueue() {
        if (!this.showing && !this.queue.isEmpty()) {
            this.handler.post(this.queue.poll());
        }
    }

    private void dismissCurrent(boolean force) {
        try {
            // Dismissal and cleanup happen only for a request in state 2; in every case showing
            // ends up false.
            if (this.currentRequest != null && this.currentRequest.getState() == 2) {
                this.currentRequest.dismiss(force);
                this.currentRequest.release();
                this.handler.removeCallbacks(this.pendingTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.currentRequest.release();
        }

        this.showing = false;
    }

    /**
     * Deferred work on the main handler: action 1 builds and displays a request from type, resId,
     * duration, icon and view; action 2 hides its request, clears showing and lets the queue
     * advance.
     */
    private class ToastTask implements Runnable {
        private int type;
        private int resId;
        private int duration;
        private int icon;
        private View view;
        private int action;
        private StickyToast request;

        ToastTask(int action, StickyToast request) {
            this.action = action;
            this.request = request;
        }

        @Override
        public void run() {
            switch (this.action) {
                case 1:
                    StickyToast request = ToastUtils.buildRequest(type, resId, duration, icon, view);
                    ToastUtils.this.displayRequest(request);
                    break;
                case 2:
                    if (this.request != null) {
                        this.hideRequest();
                    }

                    ToastUtils.this.showing = false;
                    ToastUtils.this.processQueue();
            }

            // Clearing after each run drops the references to the request and view, so a finished
            // task holds nothing.
            this.reset();
        }

        private void hideRequest() {
            if (this.request.getState() == 2) {
                try {
                    this.request.dismiss(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The request is released even when it was not in state 2 or its dismiss threw.
            this.request.release();
            ToastUtils.this.showing = false;
        }

        private void reset() {
            this.view = null;
            this.request = null;
            this.resId = 0;
            this.type = 0;
            this.duration = 0;
            this.action = 0;
        }
    }
}
