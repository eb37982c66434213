package com.evsaria.android.base.profile.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evsaria.android.base.R;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static com.evsaria.android.base.profile.view.SettingActivityTest.await;
import static com.evsaria.android.base.profile.view.SettingActivityTest.openFromMine;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static com.evsaria.standin.StandInServer.map;
import static org.junit.Assert.assertEquals;

/**
 * P10: the signed-in user's favourites, as the "mine" tab's favourites row opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class)
public class CollectionActivityTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own rule and the
     * `server` whose tables it seeds and reads back.
     */
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void favouritesAreListedAndOneIsRemovedFromItsHeader() throws Exception {
        UserCenterService userCenter = ServiceLocator.create(UserCenterService.class);
        // Polls until the user center reports the saved user as signed in, so the screen opens
        // with a viewer rather than signed out.
        await(userCenter::isLogin);
        StandInRule.signIn(standIn.server, ANN);
        List<Map<String, Object>> items = standIn.server.table("items");
        for (int i = 0; i < 2; i++) {
            // Picks items 0 and 3 (i * 3 for i = 0, 1); the second favourite gets time 1700100001,
            // one later than the first.
            Map<String, Object> note = items.get(i * 3);
            standIn.server.table("favorites").add(map("viewer", ANN, "item_id", note.get("item_id"),
                    "time", 1700100000L + i));
        }

        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class,
                openFromMine(R.id.profile_ll_my_collection)).setup().get();
        RecyclerView list = collection.findViewById(R.id.profile_rv_collection_fragment);
        // Rows must be laid out (child count above zero) before getChildAt(0) below can return a
        // row.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);

        View remove = list.getChildAt(0).findViewById(R.id.profile_my_collection_tx_uncollect);
        remove.performClick();
        // One click must take the server table down to one favourite and the adapter down by one
        // entry.
        await(() -> standIn.server.table("favorites").size() == 1 && list.getAdapter().getItemCount() == 2);
        // The favourite left is item 0's, so the first row removed was item 3's, the one with the
        // later time.
        assertEquals(items.get(0).get("item_id"), standIn.server.table("favorites").get(0).get("item_id"));
    }
}
