package com.evsaria.android.module.publish;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.module.publish.view.PublishActivity;
import com.evsaria.android.module.publish.viewmodel.PublishViewModel;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.standin.StandInRule;
import com.evsaria.superb.feedui.view.FeedAdapter;

import android.arch.lifecycle.ViewModelProviders;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import static com.evsaria.android.module.publish.PublishScreens.await;
import static com.evsaria.android.module.publish.PublishScreens.homeList;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static org.junit.Assert.assertEquals;

/**
 * J3: while a post uploads, the home list shows it as a pending cell; a failed upload offers
 * retry, and the post that lands takes the server's item id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class PendingCellTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void pendingCellFailsThenRetriesAndTakesTheItemId() throws Exception {
        PublishScreens.signInOnServer(standIn.server, ANN);
        MainActivity main = PublishScreens.openMain();
        PublishActivity publish = PublishScreens.openComposer(main);
        ((EditText) publish.findViewById(R.id.et_content)).setText("A picture of lunch");
        PublishScreens.Media picture = PublishScreens.media(0, "lunch.jpg", 200);
        ViewModelProviders.of(publish).get(PublishViewModel.class).getSelectedList().add(picture);
        // the picture is gone by the time the queue uploads it
        new java.io.File(picture.getFilePath()).delete();
        publish.findViewById(R.id.tv_publish).performClick();

        await(() -> failText(main) != null);
        RecyclerView list = homeList(main);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        long fakeId = ((AbsFeedCell) adapter.getCell(list.getChildAdapterPosition(cellOf(failText(main), list)))).getCellId();
        assertEquals(View.VISIBLE, failText(main).getVisibility());
        assertEquals(0, standIn.server.table("uploads").size());

        PublishScreens.media(0, "lunch.jpg", 200);
        failText(main).performClick();

        await(() -> PublishScreens.row(standIn.server.table("items"), "text", "A picture of lunch") != null);
        Map<String, Object> item = PublishScreens.row(standIn.server.table("items"), "text", "A picture of lunch");
        long itemId = ((Number) item.get("item_id")).longValue();
        await(() -> adapter.indexOfCell(itemId) >= 0);
        assertEquals(-1, adapter.indexOfCell(fakeId));
        assertEquals(null, failText(main));
    }

    private static View cellOf(View view, RecyclerView list) {
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View failText(MainActivity main) {
        RecyclerView list = homeList(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            View fail = list.getChildAt(i).findViewById(com.evsaria.superb.feedui.R.id.feedui_tv_fake_fail);
            if (fail != null && fail.getVisibility() == View.VISIBLE) {
                return fail;
            }
        }
        return null;
    }
}
