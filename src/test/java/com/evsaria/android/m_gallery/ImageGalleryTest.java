/*
 * Tests the image gallery activity three ways. First it is opened from the second image of a
 * home-feed note cell, checking paging and index text, a share tap that starts nothing, and a
 * download whose bytes match the server's. Then a local file is opened through the router with
 * only_save, and its copy lands under a free name. Last, the gallery is opened with no images,
 * where it finishes at once, and with an image whose save fails. hasText searches a toast's views,
 * firstNoteImage builds an image name from the server's items table, and readAll drains a stream
 * to bytes.
 */
package com.evsaria.android.m_gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.standin.ImageEndpoints;
import com.evsaria.router.Router;
import com.evsaria.standin.StandInRule;
import com.evsaria.superb.feedui.FeedHomeTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image gallery (J7) as a note cell in the home feed opens it through //image/gallery: the
 * tapped image's page, paging, share, saving through the downloader; a local image as the profile
 * opens its avatar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class ImageGalleryTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void noteImageOpensTheGalleryAndSavesTheServersImage() throws Exception {
        // Without this permission the save could not write into the public Downloads folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = FeedHomeTest.startHome();
        RecyclerView list = (RecyclerView) FeedHomeTest.first(home.getWindow().getDecorView(),
                com.evsaria.superb.feedui.R.id.feedui_list);
        ViewGroup images = null;
        // Scrolls one position at a time, settling each time, until the first laid-out image
        // container has at least three children.
        for (int i = 0; images == null || images.getChildCount() < 3; i++) {
            list.scrollToPosition(i);
            FeedHomeTest.settle(list);
            images = (ViewGroup) FeedHomeTest.first(list, com.evsaria.superb.feedui.R.id.feedui_cell_image_content);
        }
        // clicks closer than the throttle to the clock's start are dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Child 1 is the second image, so the gallery should open on page 1 and show "2/3".
        images.getChildAt(1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), intent.getComponent().getClassName());

        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().visible().get();
        ViewPager pager = gallery.findViewById(R.id.vp_image_gallery);
        TextView index = gallery.findViewById(R.id.txt_page_index);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The index text is the current item plus one over the page count.
        assertEquals("2/3", index.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());

        // no share opener is registered yet: the tap finds none and the gallery stays
        gallery.findViewById(R.id.btn_share).performClick();
        assertNull(shadowOf(gallery).getNextStartedActivity());

        gallery.findViewById(R.id.btn_download).performClick();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // A file whose name ends in .tmp counts as unfinished. The wait lasts until exactly one
        // finished file is present.
        FeedHomeTest.await(() -> downloads.listFiles() != null && downloads.listFiles().length == 1
                && !downloads.listFiles()[0].getName().endsWith(".tmp"), pager);
        File saved = downloads.listFiles()[0];
        // The last row of image_fetches names the image the download fetched, and the saved file
        // is that name plus .png.
        String fetched = (String) standIn.server.table("image_fetches")
                .get(standIn.server.table("image_fetches").size() - 1).get("name");
        assertEquals(fetched + ".png", saved.getName());
        byte[] served;
        try (InputStream in = new URL(standIn.server.url() + "/img/" + fetched + ".png").openStream()) {
            served = readAll(in);
        }
        // The saved bytes must equal what the server serves for that name.
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void localImageIsCopiedUnderAFreeName() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The router and Fresco init tasks must finish before Router.open and image loading are
        // used.
        ShellApplicationTest.awaitTasks(RuntimeEnvironment.getApplication(), R.string.init_router, R.string.init_fresco);
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        File avatar = new File(profile.getCacheDir(), "avatar.png");
        try (InputStream in = new URL(standIn.server.url() + "/img/" + firstNoteImage() + ".png").openStream()) {
            Files.write(avatar.toPath(), readAll(in));
        }
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // A one-byte file already named avatar.png forces the save onto another name, expected
        // below as _(1)avatar.png.
        Files.write(new File(downloads, "avatar.png").toPath(), new byte[]{1});
        ArrayList<ImageModel> images = new ArrayList<>();
        images.add(new ImageModel(java.util.Collections.singletonList(Uri.fromFile(avatar).toString())));
        // as the profile opens its avatar: only the save button
        Router.open(profile, "//image/gallery").withValue("images", images).withValue("only_save", true).open();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().visible().get();
        ViewPager pager = gallery.findViewById(R.id.vp_image_gallery);
        // With only_save the action bar is hidden and only the save button remains.
        assertEquals(View.GONE, gallery.findViewById(R.id.ll_action_bar).getVisibility());

        gallery.findViewById(R.id.iv_save_image).performClick();
        File saved = new File(downloads, "_(1)avatar.png");
        FeedHomeTest.await(saved::exists, pager);
        // The copy must match the local source byte for byte, not the one-byte file it avoided.
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), Files.readAllBytes(saved.toPath()));

        // back closes it (no thumbnail to shrink onto)
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void noImagesCloseAtOnceAndAMissingImageIsNotSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShellApplicationTest.awaitTasks(RuntimeEnvironment.getApplication(), R.string.init_router, R.string.init_network);
        Activity web = Robolectric.buildActivity(Activity.class).setup().get();
        // No images extra is given, so the gallery has nothing to show and finishes during setup.
        Router.open(web, "//image/gallery").withValue("position", 0).open();
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class,
                shadowOf(web).getNextStartedActivity()).setup().get();
        assertTrue(gallery.isFinishing());

        ArrayList<ImageModel> images = new ArrayList<>();
        // The test expects this image to fail to load, so saving must show the failure toast and
        // leave Downloads empty.
        images.add(new ImageModel(java.util.Collections.singletonList(ImageEndpoints.url("gone"))));
        Router.open(web, "//image/gallery").withValue("images", images).open();
        gallery = Robolectric.buildActivity(ImageGalleryActivity.class,
                shadowOf(web).getNextStartedActivity()).setup().visible().get();
        gallery.findViewById(R.id.btn_download).performClick();
        View pager = gallery.findViewById(R.id.vp_image_gallery);
        String failed = gallery.getString(R.string.image_gallery_save_failed);
        // The toast's text sits inside its view, so the whole view tree is searched for the
        // failure string.
        FeedHomeTest.await(() -> ShadowToast.getLatestToast() != null
                && hasText(ShadowToast.getLatestToast().getView(), failed), pager);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // listFiles() returns null when the folder does not exist, which also counts as nothing
        // saved.
        assertTrue(downloads.listFiles() == null || downloads.listFiles().length == 0);
    }

    // Depth-first search: returns true at the first TextView whose text equals the string. A view
    // that is not a ViewGroup skips the loop and yields false.
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    // A row whose item_type is 1 is taken as a note. Its first image is item_id followed by _0.
    private String firstNoteImage() {
        for (java.util.Map<String, Object> item : standIn.server.table("items")) {
            if (((Number) item.get("item_type")).intValue() == 1) {
                return item.get("item_id") + "_0";
            }
        }
        // Fails the test when the server holds no such row.
        throw new AssertionError("no note");
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop stops when read returns -1 at the end of the stream. It never sees 0 here,
        // because the buffer is not empty.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
