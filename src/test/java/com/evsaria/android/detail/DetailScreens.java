package com.evsaria.android.detail;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.base.MainActivity;
import com.evsaria.android.shell.R;
import com.evsaria.android.shell.ShellApplicationTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Shared steps of the detail tests: the app started as it starts, the home feed shown, waiting on
 * the main looper and the app's worker threads, finding views.
 */
final class DetailScreens {
    private DetailScreens() {
    }

    static void awaitStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShellApplicationTest.awaitTasks(app, R.string.init_sm, R.string.init_fresco);
    }

    static MainActivity startHome() throws Exception {
        awaitStart();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        await(() -> first(root, com.evsaria.superb.feedui.R.id.feedui_tv_cell_part_footer_comment) != null, root);
        // clicks closer than the throttle to the clock's start are dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    static void settle(View v) {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            v.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            v.getRootView().layout(0, 0, 480, 800);
        }
    }

    static void await(Callable<Boolean> done, View v) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            settle(v);
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    static void await(Callable<Boolean> done, Activity activity) throws Exception {
        await(done, activity.getWindow().getDecorView());
    }

    static View first(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
