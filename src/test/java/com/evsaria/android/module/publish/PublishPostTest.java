package com.evsaria.android.module.publish;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.module.publish.view.AddHashtagActivity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.widget.EditText;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.module.publish.view.PublishActivity;
import com.evsaria.android.module.publish.viewmodel.PublishViewModel;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import static com.evsaria.android.module.publish.PublishScreens.await;
import static com.evsaria.android.module.publish.PublishScreens.media;
import static com.evsaria.android.module.publish.PublishScreens.row;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class PublishPostTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /** J1: the main screen's publish button, text with a hashtag and two pictures, publish. */
    @Test
    public void publishesAPostWithPicturesFromTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PublishScreens.signInOnServer(standIn.server, ANN);
        MainActivity main = PublishScreens.openMain();

        PublishActivity publish = PublishScreens.openComposer(main);
        Intent intent = publish.getIntent();
        assertEquals("feed", intent.getStringExtra("enter_from"));
        assertEquals("publish", intent.getStringExtra("source"));
        // an empty composer sends nothing: Publish starts disabled and a tap on it does nothing
        View send = publish.findViewById(R.id.tv_publish);
        assertFalse(send.isEnabled());
        long now = SystemClock.uptimeMillis();
        send.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(publish.isFinishing());
        ((EditText) publish.findViewById(R.id.et_content)).setText("Two cats at noon #cats");
        ViewModelProviders.of(publish).get(PublishViewModel.class).getSelectedList().addAll(Arrays.asList(
                media(0, "a.jpg", 300), media(0, "b.jpg", 500)));
        assertTrue(publish.findViewById(R.id.tv_publish).isEnabled());
        publish.findViewById(R.id.tv_publish).performClick();
        assertTrue(publish.isFinishing());

        await(() -> row(standIn.server.table("items"), "text", "Two cats at noon #cats") != null);
        Map<String, Object> item = row(standIn.server.table("items"), "text", "Two cats at noon #cats");
        assertEquals(ANN, ((Number) item.get("author_id")).longValue());
        String[] uris = ((String) item.get("image_uris")).split(",");
        assertEquals(2, uris.length);
        assertEquals(300, row(standIn.server.table("uploads"), "uri", uris[0]).get("size"));
        assertEquals(500, row(standIn.server.table("uploads"), "uri", uris[1]).get("size"));
        assertEquals(row(standIn.server.table("hashtags"), "name", "cats").get("hashtag_id"), item.get("hashtag_id"));
        // the tap on the empty composer stored nothing
        assertTrue(standIn.server.table("items").stream().noneMatch(i -> "".equals(i.get("text"))));
    }
}
