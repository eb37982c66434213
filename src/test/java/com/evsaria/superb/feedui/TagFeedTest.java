package com.evsaria.superb.feedui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evsaria.superb.feedui.util.FeedRouter;
import com.evsaria.superb.feedui.view.TagDetailActivity;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.evsaria.android.base.FrameworkTabHost;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hashtag feed opened by its route lists the hashtag's posts from the stand-in server, not the
 * empty view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class TagFeedTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void hashtagRouteShowsTheTagsCells() throws Exception {
        // opened from the home screen, as a hashtag in a cell's text opens it
        Activity home = FeedHomeTest.startHome();
        Map<String, Object> tag = standIn.server.table("hashtags").get(0);
        FeedRouter.openHashtagFeed(home, ((Number) tag.get("hashtag_id")).longValue(), (String) tag.get("name"));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TagDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(TagDetailActivity.class, intent).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        FeedHomeTest.await(() -> FeedHomeTest.texts(root).toString().contains(" post, number "), root);
        assertTrue(FeedHomeTest.texts(root).toString(), !FeedHomeTest.texts(root).contains("Nothing here yet"));
    }
}
