package com.evsaria.android.m_message;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsaria.android.i_message.MessageActivityProvider;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Shows queued alert windows one at a time at the top of the current activity. A tap calls the
 * window's notifyClick; each window leaves after a few seconds, then the next one shows.
 */
public class AlertWindowManager {

    private static final long SHOW_DURATION = 3000;

    private static final AlertWindowManager INSTANCE = new AlertWindowManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<AbstractAlertWindow> queue = new LinkedList<>();
    private WeakReference<Activity> attachedActivity;
    private MessageActivityProvider activityProvider;
    private boolean enabled = true;
    private View currentView;

    private final Runnable dismissCurrent = new Runnable() {
        @Override
        public void run() {
            removeCurrent();
            showNext();
        }
    };

    public static AlertWindowManager getInstance() {
        return INSTANCE;
    }

    void attachActivity(Activity activity) {
        attachedActivity = new WeakReference<>(activity);
    }

    void setActivityProvider(MessageActivityProvider provider) {
        activityProvider = provider;
    }

    /**
     * While disabled, alerts wait in the queue; enabling shows the next one.
     */
    void setEnabled(final boolean enabled) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                AlertWindowManager.this.enabled = enabled;
                if (enabled) {
                    showNext();
                }
            }
        });
    }

    public void enqueueAlert(final AbstractAlertWindow window) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                queue.add(window);
                showNext();
            }
        });
    }

    public void clearQueue() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                queue.clear();
            }
        });
    }

    void dismissAll() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                queue.clear();
                handler.removeCallbacks(dismissCurrent);
                removeCurrent();
            }
        });
    }

    private Activity currentActivity() {
        Activity activity = attachedActivity != null ? attachedActivity.get() : null;
        if ((activity == null || activity.isFinishing()) && activityProvider != null) {
            activity = activityProvider.getActivity();
        }
        return activity == null || activity.isFinishing() ? null : activity;
    }

    private void showNext() {
        if (!enabled || currentView != null || queue.isEmpty()) {
            return;
        }
        Activity activity = currentActivity();
        if (activity == null) {
            return;
        }
        final AbstractAlertWindow window = queue.poll();
        final View view = window.createAlertView(activity);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.notifyClick(v);
                handler.removeCallbacks(dismissCurrent);
                dismissCurrent.run();
            }
        });
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        currentView = view;
        handler.postDelayed(dismissCurrent, SHOW_DURATION);
    }

    private void removeCurrent() {
        if (currentView != null && currentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) currentView.getParent()).removeView(currentView);
        }
        currentView = null;
    }

    /** The view on screen, or null. */
    View getCurrentView() {
        return currentView;
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
