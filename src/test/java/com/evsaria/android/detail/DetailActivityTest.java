/*
 * Opens the detail screen in the two ways other code reaches it and checks what each shows,
 * against the rule's test server. The route test builds a route with only an item id, captures the
 * started intent and builds DetailActivity from it. It then waits for the content fragment and a
 * seeded comment's text, and back finishes the activity. The service test opens a link item
 * through DetailService from a plain activity. It checks the intent's item id, the web fragment,
 * the browser fragment's URL argument and that the web layout is visible.
 */
package com.evsaria.android.detail;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evsaria.android.detail.ui.DetailActivity;
import com.evsaria.android.detail.ui.DetailContentFragment;
import com.evsaria.android.detail.ui.DetailWebFragment;
import com.evsaria.android.i_detail.DetailBundleBuilder;
import com.evsaria.android.i_detail.DetailService;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.web.BrowserFragment;
import com.evsaria.router.Router;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static com.evsaria.android.detail.DetailInPlaceTest.newest;
import static com.evsaria.android.detail.DetailScreens.await;
import static com.evsaria.android.detail.DetailScreens.awaitStart;
import static com.evsaria.android.detail.DetailScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2, J3: the detail as its own screen, opened by its route and by the detail service; a link
 * item's page shows the linked web page.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /** The route a push or a schema names: the item is fetched from the server, with its comments. */
    @Test
    public void routeOpensTheItemItsOwnScreen() throws Exception {
        awaitStart();
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> note = newest(standIn.server.table("items"), 1);
        Map<String, Object> comment = standIn.server.table("comments").get(0);
        // The item is taken from the first seeded comment, so the page is known to carry that
        // comment's text.
        long itemId = ((Number) comment.get("item_id")).longValue();
        assertTrue(Router.buildRoute(app, "//cell_detail").withParam("item_id", itemId).open());
        // Router.open only starts an activity. The intent is taken from Robolectric's record of
        // started activities, and the activity is built from it by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());

        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The page fragment is not there right after setup, so the test waits for it before
        // reading it.
        await(() -> activity.getSupportFragmentManager().findFragmentById(com.evsaria.android.detail.R.id.detail_content_frame_layout) != null, activity);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(com.evsaria.android.detail.R.id.detail_content_frame_layout);
        // Either page kind is accepted, and the fragment's class name serves as the failure
        // message.
        assertTrue(page.getClass().getName(), page instanceof DetailContentFragment || page instanceof DetailWebFragment);
        await(() -> texts(activity.getWindow().getDecorView()).contains(comment.get("text")), activity);

        // back on the page's own screen finishes it
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Other modules open it through the detail service; a link item shows its page in a browser. */
    @Test
    public void serviceOpensALinkItemsWebPage() throws Exception {
        awaitStart();
        Application app = RuntimeEnvironment.getApplication();
        // The argument 3 picks the item that the rest of this test expects to open as a web page.
        Map<String, Object> link = newest(standIn.server.table("items"), 3);
        long itemId = ((Number) link.get("item_id")).longValue();
        DetailService service = ServiceLocator.getInstance().getService(DetailService.class);
        // callers (messages, profile) hand it the screen they are on
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        service.openDetailWithBundle(from, itemId, DetailBundleBuilder.obtain().getBundle());
        Intent intent = shadowOf(app).getNextStartedActivity();
        // getLongExtra falls back to 0, so a missing extra fails this check.
        assertEquals(itemId, intent.getLongExtra("item_id", 0));

        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        await(() -> activity.getSupportFragmentManager().findFragmentById(com.evsaria.android.detail.R.id.detail_content_frame_layout) instanceof DetailWebFragment, activity);
        DetailWebFragment page = (DetailWebFragment) activity.getSupportFragmentManager().findFragmentById(com.evsaria.android.detail.R.id.detail_content_frame_layout);
        // The browser is a child fragment of the web page fragment and is not there at once, so a
        // second wait is needed.
        await(() -> page.getChildFragmentManager().findFragmentById(com.evsaria.android.detail.R.id.detail_web_content_fl) != null, activity);
        BrowserFragment browser = (BrowserFragment) page.getChildFragmentManager().findFragmentById(com.evsaria.android.detail.R.id.detail_web_content_fl);
        assertEquals("https://news.example/" + itemId, browser.getArguments().getString("bundle_url"));
        assertEquals(View.VISIBLE, page.getView().findViewById(com.evsaria.android.detail.R.id.detail_show_web_layout).getVisibility());
    }
}
