/*
 * Runs the app in Robolectric and reports what a launch shows. Starting from the manifest's
 * launcher intent, it builds each activity in turn and runs the main looper. It then follows the
 * next activity that one started, for up to five steps. Finally it dumps the last live activity's
 * view tree through the recursive print and renders its window into a PNG.
 */
package com.evsaria.android.superb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-in server, then the app in Robolectric, its
 * host here, from the manifest's Application and launcher activity, follows each activity started, prints the views
 * of the last one and writes a picture of its screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class StartApp {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + standIn.server.url());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Null when the manifest declares no launcher activity, in which case the loop never runs
        // and nothing is printed or drawn.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity last = null;
        // The cap of five stops activities that keep starting one another from looping forever.
        // The loop also ends when no further activity was started.
        for (int i = 0; intent != null && i < 5; i++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> cls;
            try {
                // A component named in the manifest but absent from the classpath ends the walk,
                // and the previous activity stays as last. asSubclass throws if the class is not
                // an Activity.
                cls = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("started: " + name + " (not in the build)");
                break;
            }
            last = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs work posted during start-up, such as a finish or the next startActivity, before
            // the finishing check and the next-intent lookup read it.
            ShadowLooper.idleMainLooper();
            System.out.println("started: " + name + (last.isFinishing() ? " (finished)" : ""));
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (last != null && !last.isFinishing()) {
            View root = last.getWindow().getDecorView();
            print(root, "");
            // Measured exactly at 1080 by 1920 and laid out over the same box, so the drawing
            // fills the whole bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must exist, or
            // opening the stream throws.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: target/start.png");
        }
    }

    private static void print(View view, String indent) {
        // Views whose id is zero or negative print no #name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces, so the printout shows the nesting.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
