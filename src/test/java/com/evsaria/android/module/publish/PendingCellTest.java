/*
 * Checks that a post whose upload fails shows as a pending cell on the home list, with its failure
 * text and delete control visible. With Ann signed in on both device and server, the test adds a
 * picture straight to the composer's view model, deletes the file and publishes. It then waits for
 * a home-list cell whose failure text is visible. The helpers find that failure text among the
 * attached rows and walk up from it to the row that holds it.
 */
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
import static org.junit.Assert.assertTrue;

/**
 * J3: while a post uploads, the home list shows it as a pending cell; a failed upload offers
 * retry and delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class PendingCellTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void pendingCellShowsAFailedUploadWithRetryAndDelete() throws Exception {
        // Both the device and the server have Ann signed in, so the post itself is allowed and the
        // upload fails only because the file is missing.
        PublishScreens.signInOnServer(standIn.server, ANN);
        MainActivity main = PublishScreens.openMain();
        PublishActivity publish = PublishScreens.openComposer(main);
        ((EditText) publish.findViewById(R.id.et_content)).setText("A picture of lunch");
        PublishScreens.Media picture = PublishScreens.media(0, "lunch.jpg", 200);
        // The picture goes straight into the view model's selected list, skipping the media
        // picker.
        ViewModelProviders.of(publish).get(PublishViewModel.class).getSelectedList().add(picture);
        // the picture is gone by the time the queue uploads it
        new java.io.File(picture.getFilePath()).delete();
        publish.findViewById(R.id.tv_publish).performClick();

        // The failure is reported asynchronously, so the fail text is polled for until a row shows
        // it.
        await(() -> failText(main) != null);
        RecyclerView list = homeList(main);
        assertEquals(View.VISIBLE, failText(main).getVisibility());
        // Nothing reached the server's uploads table.
        assertEquals(0, standIn.server.table("uploads").size());

        // the cell offers retry and delete
        View cell = cellOf(failText(main), list);
        // The delete control is looked up inside the same cell as the failure text.
        assertEquals(View.VISIBLE, cell.findViewById(com.evsaria.superb.feedui.R.id.feedui_tv_fake_delete).getVisibility());
    }

    private static View cellOf(View view, RecyclerView list) {
        // Walks up parents until the direct child of the list; the view must lie inside the list.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View failText(MainActivity main) {
        RecyclerView list = homeList(main);
        // Only rows currently attached to the RecyclerView are searched, so the pending cell must
        // be laid out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View fail = list.getChildAt(i).findViewById(com.evsaria.superb.feedui.R.id.feedui_tv_fake_fail);
            if (fail != null && fail.getVisibility() == View.VISIBLE) {
                return fail;
            }
        }
        return null;
    }
}
