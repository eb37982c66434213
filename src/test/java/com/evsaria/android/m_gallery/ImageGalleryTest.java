package com.evsaria.android.m_gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.standin.ImageEndpoints;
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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image gallery (J7) as a note cell in the home feed opens it through //image/gallery: the
 * tapped image's page, paging, saving through the downloader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class ImageGalleryTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void noteImageOpensTheGalleryAndSavesTheServersImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = FeedHomeTest.startHome();
        RecyclerView list = (RecyclerView) FeedHomeTest.first(home.getWindow().getDecorView(),
                com.evsaria.superb.feedui.R.id.feedui_list);
        ViewGroup images = null;
        for (int i = 0; images == null || images.getChildCount() < 3; i++) {
            list.scrollToPosition(i);
            FeedHomeTest.settle(list);
            images = (ViewGroup) FeedHomeTest.first(list, com.evsaria.superb.feedui.R.id.feedui_cell_image_content);
        }
        // clicks closer than the throttle to the clock's start are dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        images.getChildAt(1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), intent.getComponent().getClassName());

        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().visible().get();
        ViewPager pager = gallery.findViewById(R.id.vp_image_gallery);
        TextView index = gallery.findViewById(R.id.txt_page_index);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", index.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());

        gallery.findViewById(R.id.btn_download).performClick();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        FeedHomeTest.await(() -> downloads.listFiles() != null && downloads.listFiles().length == 1, pager);
        File saved = downloads.listFiles()[0];
        String fetched = (String) standIn.server.table("image_fetches")
                .get(standIn.server.table("image_fetches").size() - 1).get("name");
        assertEquals(fetched + ".png", saved.getName());
        byte[] served;
        try (InputStream in = new URL(standIn.server.url() + "/img/" + fetched + ".png").openStream()) {
            served = readAll(in);
        }
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
