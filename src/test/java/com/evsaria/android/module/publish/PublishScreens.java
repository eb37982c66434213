/*
 * Helpers shared by the publish tests. They launch the main screen from the intent the splash
 * screen starts, open the composer through the main screen's publish button, lay out lists and
 * find views. They also sign in on the server, poll until a condition holds, look up table rows
 * and write media files. launchMain waits for an init task before the splash runs, and
 * signInOnServer waits for the network init task before signing in. await idles the main looper
 * between checks because results arrive from other threads.
 */
package com.evsaria.android.module.publish;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evsaria.android.base.MainActivity;
import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.module.publish.view.PublishActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.evsaria.android.shell.R;
import com.evsaria.android.superb.SplashActivity;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static com.evsaria.android.shell.ShellApplicationTest.awaitTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the publishing tests share: the main screen as the launcher opens it, the signed-in
 * session on the stand-in server, media as the chooser hands it over, and waiting.
 */
final class PublishScreens {
    /**
     * Only static helpers, so there are no instances.
     */
    private PublishScreens() {
    }

    /**
     * Drops the controller; callers that need to move the lifecycle use launchMain.
     */
    static MainActivity openMain() throws Exception {
        return launchMain().get();
    }

    static ActivityController<MainActivity> launchMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Waits for the task named by init_applog before the splash screen starts.
        awaitTasks(app, R.string.init_applog);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The main screen is built from the splash's own intent, so it gets the same extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs the work posted during setup so the screen is settled on return.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The composer the main screen's publish button opens (logged in). */
    static PublishActivity openComposer(MainActivity main) {
        return launchComposer(main).get();
    }

    static ActivityController<PublishActivity> launchComposer(MainActivity main) {
        // The composer is built from the intent the button started, which must name
        // PublishActivity, or the test fails here.
        main.findViewById(com.evsaria.android.base.R.id.iv_publish).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PublishActivity.class, intent).setup();
    }

    /** The row at the position, once the list has laid its rows out. */
    static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the list create view holders; a
        // position still not laid out gives no holder and the lookup throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The home list (the first feed list laid out on the main screen). */
    static RecyclerView homeList(MainActivity main) {
        // The first shown RecyclerView in a depth-first search of the window.
        RecyclerView list = find(main.getWindow().getDecorView(), RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Pre-order depth-first search that accepts only shown views, so views inside a hidden parent
     * never match, and returns null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The server's session for the user the app restored at start (SavedUserApp). */
    static void signInOnServer(StandInServer server, long userId) throws Exception {
        // Waits for the network init task, then creates the server session for the user.
        awaitTasks(RuntimeEnvironment.getApplication(), R.string.init_network);
        StandInRule.signIn(server, userId);
    }

    /** Runs the main looper until the condition holds (uploads and posts run on other threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 50 ms of looper time plus 10 ms of real sleep, about 3 s of wall
        // time and 15 s of looper time, then one last check fails with "timed out".
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Compares string forms, so 7 as an Integer matches a stored Long 7 or "7"; a null value
     * matches rows lacking the key, and the first match or null is returned.
     */
    static Map<String, Object> row(List<Map<String, Object>> table, String key, Object value) {
        for (Map<String, Object> row : table) {
            if (String.valueOf(value).equals(String.valueOf(row.get(key)))) {
                return row;
            }
        }
        return null;
    }

    /** A local file picked in the chooser, as its callback hands it over. */
    static Media media(int type, String name, int size) throws IOException {
        // Writes size zero bytes into the cache directory, replacing any file of the same name, so
        // getFileSize reports exactly size.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return new Media(type, file.getPath());
    }

    /**
     * A chooser model backed by a real file. Video types report 5000 ms and video/mp4, and every
     * other type reports 0 ms and image/jpeg. The id is the path's hash, so equal paths give equal
     * ids, and the size is read from disk on each call.
     */
    static class Media implements IChooserModel {
        private final int type;
        private final String path;

        Media(int type, String path) {
            this.type = type;
            this.path = path;
        }

        @Override public int getType() { return type; }
        @Override public long getId() { return path.hashCode(); }
        @Override public long getDuration() { return type == TYPE_VIDEO ? 5000 : 0; }
        @Override public long getFileSize() { return new File(path).length(); }
        @Override public long getDate() { return 0; }
        @Override public String getMimeType() { return type == TYPE_VIDEO ? "video/mp4" : "image/jpeg"; }
        @Override public String getThumbnail() { return path; }
        @Override public String getFilePath() { return path; }
        @Override public int getWidth() { return 720; }
        @Override public int getHeight() { return 1280; }
    }
}
