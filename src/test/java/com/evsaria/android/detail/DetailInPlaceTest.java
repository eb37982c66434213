/*
 * Checks that clicking a feed cell's footer opens the item's DetailContentFragment inside
 * MainActivity, and that back removes it. Before the activity starts, the test adds a comment for
 * the newest type 1 item to the rule's server tables, so the detail page can load that comment
 * from the server. startHome waits until the feed is drawn. cellWithText then scrolls the feed
 * until a cell shows the item's text. The tabs' visibility is read before and after back to tell
 * whether the feed is hidden or shown. newest and cellWithText are static so other detail tests
 * reuse them.
 */
package com.evsaria.android.detail;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.detail.ui.DetailContentFragment;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static com.evsaria.android.detail.DetailScreens.await;
import static com.evsaria.android.detail.DetailScreens.first;
import static com.evsaria.android.detail.DetailScreens.startHome;
import static com.evsaria.android.detail.DetailScreens.texts;
import static com.evsaria.standin.StandInServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J1: a feed cell's comment count opens the item's detail inside the main screen, above the feed,
 * with the item's comments from the server; back closes it and the feed shows again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class DetailInPlaceTest {
    // JUnit builds a new instance for each test method, so each test gets its own rule and its own
    // server tables.
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void cellOpensDetailInPlaceAndBackClosesIt() throws Exception {
        // The comment must be in the table before startHome so that it is already there when the
        // detail page asks the server. It is tied to the item by item_id and to the second users
        // row by user_id.
        Map<String, Object> note = newest(standIn.server.table("items"), 1);
        standIn.server.table("comments").add(map("comment_id", standIn.server.nextId(), "item_id", note.get("item_id"),
                "user_id", standIn.server.table("users").get(1).get("user_id"), "text", "Nice notes!",
                "create_time", 1800000000L));
        MainActivity main = startHome();
        View root = main.getWindow().getDecorView();
        // The cast is needed because table values are Objects. cellWithText fails the test if no
        // cell shows the text.
        View cell = cellWithText(root, (String) note.get("text"));
        // The click goes to the cell's footer part, not to the cell view itself.
        cell.findViewById(com.evsaria.superb.feedui.R.id.feedui_rl_cell_part_footer).performClick();

        // The fragment is added asynchronously, so the test polls for it by tag. await fails the
        // test if the fragment has not appeared after its 100 rounds.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("detail_fragment") != null, main);
        Fragment detail = main.getSupportFragmentManager().findFragmentByTag("detail_fragment");
        assertTrue(detail instanceof DetailContentFragment);
        View page = detail.getView();
        // Comments arrive from the server after the page shows, so the test polls until the added
        // comment appears, then checks the item's own text on the same page.
        await(() -> texts(page).contains("Nice notes!"), page);
        assertTrue(texts(page).contains(note.get("text")));
        // the feed is hidden under the page
        assertEquals(View.GONE, main.findViewById(android.R.id.tabs).getVisibility());

        // Back must pop the detail fragment. Its removal is awaited before the tabs' visibility is
        // checked.
        main.onBackPressed();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("detail_fragment") == null, main);
        assertEquals(View.VISIBLE, main.findViewById(android.R.id.tabs).getVisibility());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("detail_fragment"));
    }

    // Returns the row of the given item_type with the largest create_time, or null if none
    // matches. Ties keep the earlier row because the comparison is strict. Example: rows (type 1,
    // time 5), (type 2, time 9), (type 1, time 7) with type 1 give the third row. Values are read
    // through Number, so Integer and Long both work.
    static Map<String, Object> newest(List<Map<String, Object>> items, int type) {
        Map<String, Object> newest = null;
        for (Map<String, Object> item : items) {
            if (((Number) item.get("item_type")).intValue() == type && (newest == null
                    || ((Number) item.get("create_time")).longValue() > ((Number) newest.get("create_time")).longValue())) {
                newest = item;
            }
        }
        return newest;
    }

    /** The feed list's child (a cell) that shows the given text. */
    public static View cellWithText(View root, String text) throws Exception {
        // RecyclerView only has children for rows in view, so this scrolls one position at a time
        // and calls settle after each scroll to lay out the new children. Only shown TextViews
        // count, and the first matching child wins.
        RecyclerView list = (RecyclerView) first(root, com.evsaria.superb.feedui.R.id.feedui_list);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            DetailScreens.settle(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no cell shows " + text);
    }
}
