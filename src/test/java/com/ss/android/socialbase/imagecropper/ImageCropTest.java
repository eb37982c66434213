/*
 * Exercises the image crop activity under Robolectric with native graphics, so real bitmaps are
 * encoded, decoded and compared pixel by pixel. Each test writes a source image to the cache dir.
 * startCrop then gets ImageCropService from the service locator once the shell's init task is
 * done, and starts a crop with a callback that appends to results. It rebuilds the launched
 * activity from the captured intent and pumps the looper while the image decodes. Tapping
 * tv_right_label confirms the crop, and await polls until a result or a toast appears.
 */
package com.ss.android.socialbase.imagecropper;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;
import com.ss.android.socialbase.i_imagecropper.ImageCropCallback;
import com.ss.android.socialbase.i_imagecropper.ImageCropService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image cropper (J9) as the profile's avatar edit calls it: ImageCropService from the service
 * locator, started with the application context.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Holds either a Uri from onCropSuccess or a String message from onCropFailure, in call order.
     */
    private final List<Object> results = new ArrayList<>();

    @Test
    public void cropGivesASquareOvalOfTheImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File source = new File(app.getCacheDir(), "picked.png");
        // A 400×300 solid image; its shorter side of 300 gives the 300×300 output asserted below.
        Bitmap picked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(30, 144, 255));
        try (FileOutputStream out = new FileOutputStream(source)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageCropActivity crop = startCrop(app, Uri.fromFile(source));
        crop.findViewById(R.id.tv_right_label).performClick();
        await();

        assertEquals(1, results.size());
        Uri uri = (Uri) results.get(0);
        byte[] png = Files.readAllBytes(new File(uri.getPath()).toPath());
        Bitmap cropped = BitmapFactory.decodeByteArray(png, 0, png.length);
        // the frame is square and just covered by the image's shorter side
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        // The centre pixel lies inside the oval and keeps the source colour, while the corner
        // pixel (2, 2) lies outside it and must be transparent.
        assertEquals(Color.rgb(30, 144, 255), cropped.getPixel(150, 150));
        assertEquals("outside the oval", 0, Color.alpha(cropped.getPixel(2, 2)));
        assertTrue(crop.isFinishing());
    }

    @Test
    public void dragAfterLiftingTheFirstFingerOfAPinchMovesByTheFingerLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File source = new File(app.getCacheDir(), "halves.png");
        // The image is red for x < 200, and the clipped drawColor makes x from 200 to 400 blue.
        Bitmap picked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        Canvas canvas = new Canvas(picked);
        canvas.clipRect(200, 0, 400, 300);
        canvas.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(source)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageCropActivity crop = startCrop(app, Uri.fromFile(source));
        View view = crop.findViewById(R.id.crop_view);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50));
        // A second finger goes down at x = 250 as pointer index 1. The index is packed into the
        // action bits above ACTION_POINTER_INDEX_SHIFT.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 250));
        // Index 0 in the action bits lifts the first finger (x = 50), leaving only the finger at
        // 250.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 50, 250));
        // the finger left moves one pixel
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 251));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 251));
        crop.findViewById(R.id.tv_right_label).performClick();
        await();

        Uri uri = (Uri) results.get(0);
        byte[] png = Files.readAllBytes(new File(uri.getPath()).toPath());
        Bitmap cropped = BitmapFactory.decodeByteArray(png, 0, png.length);
        // still about the middle of the image, whose right half is blue
        assertEquals(Color.BLUE, cropped.getPixel(175, 150));
    }

    /**
     * Builds one pointer per given x, with ids 0, 1, … in argument order, all at y = 100, as a
     * finger on a touchscreen.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            pointers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // The trailing arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, the source and flags 0.
        return MotionEvent.obtain(0, 0, action, xs.length, pointers, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void unreadableImageShowsTheErrorAndReportsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File source = new File(app.getCacheDir(), "broken.png");
        // Three bytes are not a decodable image, so the crop cannot produce a bitmap.
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        ImageCropActivity crop = startCrop(app, Uri.fromFile(source));
        crop.findViewById(R.id.tv_right_label).performClick();
        await();
        // Failure shows the crop-failed toast, does not call the callback, and leaves the activity
        // open.
        assertEquals(app.getString(R.string.label_crop_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertFalse(crop.isFinishing());
    }

    private ImageCropActivity startCrop(Application app, Uri source) throws Exception {
        // Blocks until the shell's init_sm task has run, so the service locator can supply
        // ImageCropService.
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_sm);
        ServiceLocator.create(ImageCropService.class).startCrop(app, source, new ImageCropCallback() {
            @Override
            public void onCropSuccess(Uri outputUri) {
                results.add(outputUri);
            }

            @Override
            public void onCropFailure(String message) {
                results.add(message);
            }
        });
        // The crop is started from the application context, where Android requires
        // FLAG_ACTIVITY_NEW_TASK. Robolectric only records the intent, so the test builds the
        // activity from it itself.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // setup() runs create, start and resume, and visible() attaches the window so views are
        // laid out and can take clicks and touches.
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().visible().get();
        // the image is decoded off the main thread
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return crop;
    }

    private void await() throws InterruptedException {
        // Stops at the first callback result or toast, or after 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && results.isEmpty() && ShadowToast.getLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
