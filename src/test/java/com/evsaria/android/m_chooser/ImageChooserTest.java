package com.evsaria.android.m_chooser;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evsaria.android.i_chooser.ChooserService;
import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.m_chooser.impl.image.ImageChooserActivity;
import com.evsaria.android.m_chooser.impl.image.ImagePreviewChooserActivity;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.DeviceMediaStore;
import com.evsaria.standin.StandInRule;
import com.ss.android.socialbase.mediamanager.MediaModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image chooser (J5) as a post or the feedback screen opens it through ChooserService, over
 * images the device's MediaStore lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageChooserTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    private Application app;
    private File cameraA;
    private File cameraB;
    private File screenshot;
    private File gif;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public folders lie in the external storage root, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DeviceMediaStore.install();
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_fresco);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        long now = System.currentTimeMillis() / 1000;
        cameraA = new File(dcim, "Camera/a.png");
        DeviceMediaStore.addImage(app.getContentResolver(), png(cameraA), "image/png", now - 400);
        cameraB = new File(dcim, "Camera/b.png");
        DeviceMediaStore.addImage(app.getContentResolver(), png(cameraB), "image/png", now - 300);
        screenshot = new File(pictures, "Screenshots/s.png");
        DeviceMediaStore.addImage(app.getContentResolver(), png(screenshot), "image/png", now - 200);
        gif = new File(pictures, "Screenshots/g.gif");
        write(gif, "GIF89a\u0001\u0000\u0001\u0000\u0000\u0000\u0000;".getBytes("ISO-8859-1"));
        DeviceMediaStore.addImage(app.getContentResolver(), gif, "image/gif", now - 100);
    }

    @Test
    public void picksNumberedImagesFromFoldersAndPreviewsThem() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<IChooserModel> result = new ArrayList<>();
        // A post with seven images already asks for images and GIFs, several, up to two more.
        ServiceLocator.create(ChooserService.class).openChooser(host, 3, 1, 2, result::addAll);
        Intent open = shadowOf(host).getNextStartedActivity();
        ActivityController<ImageChooserActivity> controller = Robolectric.buildActivity(ImageChooserActivity.class, open).setup();
        ImageChooserActivity chooser = controller.get();
        final GridView grid = chooser.findViewById(R.id.chooser_gv_image);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        // The camera tile first, then newest first; the GIF is one.
        assertEquals(-1, item(grid, 0).getId());
        assertEquals(gif.getPath(), item(grid, 1).getFilePath());
        assertEquals(2, item(grid, 1).getType());
        assertEquals(cameraA.getPath(), item(grid, 4).getFilePath());
        TextView title = chooser.findViewById(R.id.title_view);
        assertEquals("All photos", title.getText().toString());

        // Folders: All, then each folder in the order its newest image comes.
        title.performClick();
        idle();
        Dialog folders = ShadowDialog.getLatestDialog();
        assertTrue(folders.isShowing());
        RecyclerView list = folders.findViewById(R.id.chooser_select_dir_rv);
        assertEquals(3, list.getAdapter().getItemCount());
        View cameraRow = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Camera", ((TextView) cameraRow.findViewById(R.id.chooser_item_dir_name)).getText().toString());
        assertEquals("2", ((TextView) cameraRow.findViewById(R.id.chooser_item_dir_num)).getText().toString());
        cameraRow.performClick();
        idle();
        assertFalse(folders.isShowing());
        assertEquals("Camera", title.getText().toString());
        assertEquals(2, grid.getAdapter().getCount());

        // Multi select numbers the picks in order.
        cell(grid, 0).findViewById(R.id.chooser_v_media_selected_wrapper).performClick();
        cell(grid, 1).findViewById(R.id.chooser_v_media_selected_wrapper).performClick();
        idle();
        assertEquals("1", indicator(grid, 0));
        assertEquals("2", indicator(grid, 1));
        assertEquals("2", ((TextView) chooser.findViewById(R.id.chooser_tv_selected_num)).getText().toString());

        // Back to All: a third pick is over the limit.
        title.performClick();
        idle();
        ShadowDialog.getLatestDialog().<RecyclerView>findViewById(R.id.chooser_select_dir_rv)
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, cell(grid, 2).findViewById(R.id.chooser_v_shadow_view).getVisibility());
        cell(grid, 2).findViewById(R.id.chooser_v_media_selected_wrapper).performClick();
        idle();
        assertEquals("You can choose up to 2", toastText());
        assertEquals("", indicator(grid, 2));
        assertEquals("1", indicator(grid, 3));

        // A tap previews from that image; the preview changes the same pick.
        grid.performItemClick(cell(grid, 3), 3, 3);
        ShadowActivity.IntentForResult forResult = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(ImagePreviewChooserActivity.class.getName(), forResult.intent.getComponent().getClassName());
        ImagePreviewChooserActivity preview = Robolectric.buildActivity(ImagePreviewChooserActivity.class, forResult.intent).setup().get();
        assertTrue(preview.findViewById(R.id.chooser_iv_media_selected_indicator).isSelected());
        preview.findViewById(R.id.chooser_v_media_selected_wrapper).performClick();
        assertFalse(preview.findViewById(R.id.chooser_iv_media_selected_indicator).isSelected());
        assertEquals("1", ((TextView) preview.findViewById(R.id.chooser_tv_selected_num)).getText().toString());
        preview.findViewById(R.id.chooser_v_media_selected_wrapper).performClick();
        preview.findViewById(R.id.chooser_tv_finish).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        // The chooser hands the pick, in order, to the caller's callback and closes.
        shadowOf(chooser).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertTrue(chooser.isFinishing());
        assertEquals(2, result.size());
        assertEquals(cameraA.getPath(), result.get(0).getFilePath());
        assertEquals(cameraB.getPath(), result.get(1).getFilePath());
        controller.pause().stop().destroy();
    }

    @Test
    public void singlePickReturnsAtOnceAndTheCameraTileTakesAPhoto() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<IChooserModel> result = new ArrayList<>();
        // The feedback screen asks for one still image.
        ServiceLocator.create(ChooserService.class).openChooser(host, 2, 0, 1, result::addAll);
        ActivityController<ImageChooserActivity> controller = Robolectric.buildActivity(ImageChooserActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        ImageChooserActivity chooser = controller.get();
        final GridView grid = chooser.findViewById(R.id.chooser_gv_image);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // No GIF among still images.
        assertEquals(screenshot.getPath(), item(grid, 1).getFilePath());

        grid.performItemClick(cell(grid, 0), 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        android.net.Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app gets a content URI from the app's provider, not a file URI.
        assertEquals("com.evsaria.android.superb.file_provider", output.getAuthority());
        File photo = new File(new File(MediaUtils.dcimPath, "superb"), output.getLastPathSegment());
        png(photo);
        shadowOf(chooser).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));

        grid.performItemClick(cell(grid, 2), 2, 2);
        assertTrue(chooser.isFinishing());
        Intent data = shadowOf(chooser).getResultIntent();
        assertEquals(cameraB.getPath(), data.getStringExtra("media_path"));
        assertEquals(1, result.size());
        assertEquals(cameraB.getPath(), result.get(0).getFilePath());
        controller.pause().stop().destroy();
    }

    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.evsaria.android.uikit.R.id.text)).getText().toString();
    }

    private static MediaModel item(GridView grid, int position) {
        return (MediaModel) grid.getAdapter().getItem(position);
    }

    private static View cell(GridView grid, int position) {
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static String indicator(GridView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.chooser_tv_media_selected_indicator)).getText().toString();
    }

    /** Runs what is due on the main thread, frames (layout) included. */
    static void idle() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static File png(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
