/*
 * Hosts MyProfileFragment in a bare FragmentActivity and clicks its homepage header until that
 * click starts ProfileActivity, then builds the profile from the captured intent. On the own
 * profile it deletes the first post through the confirm dialog. It then waits for an items row
 * with status 2 by ANN and for the list to shrink by one. Last, it checks that the edit button's
 * intent carries Ann's id.
 */
package com.evsaria.android.module.profile;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evsaria.android.base.profile.view.MyProfileFragment;
import com.evsaria.android.module.profile.view.ProfileActivity;
import com.evsaria.android.module.profile.view.ProfileEditActivity;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import static com.evsaria.android.module.profile.ProfileScreens.await;
import static com.evsaria.android.module.profile.ProfileScreens.first;
import static com.evsaria.android.module.profile.ProfileScreens.id;
import static com.evsaria.android.module.profile.ProfileScreens.root;
import static com.evsaria.android.module.profile.ProfileScreens.text;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in user's own profile, opened from the "mine" tab's header. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class)
public class OwnProfileTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void deletesOwnPostOnTheServerAndOpensTheEditor() throws Exception {
        ProfileScreens.startSignedIn(standIn.server, ANN);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MyProfileFragment()).commitNow();
        // the header opens the profile once the user's schema has come from the server
        Intent[] opened = {null};
        // Click and check repeat inside await, since early clicks may start nothing or another
        // activity; the array lets the lambda keep the intent it took.
        await(() -> {
            host.findViewById(com.evsaria.android.base.R.id.profile_ll_my_homepage).performClick();
            opened[0] = shadowOf(host).getNextStartedActivity();
            return opened[0] != null && ProfileActivity.class.getName().equals(opened[0].getComponent().getClassName());
        }, null);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, opened[0]).setup().visible().get();
        View root = root(activity);
        RecyclerView list = (RecyclerView) first(root, R.id.recycler_view_user_moments);
        // 12 is the header, ten posts and the loading row.
        await(() -> list.getAdapter().getItemCount() == 12, list);
        assertEquals("Edit profile", text(root, R.id.btn_edit_user_profile));
        // No iv_right on the own profile.
        assertNull(first(root, R.id.iv_right));

        // The first delete button belongs to the first post row.
        first(root, R.id.iv_item_delete).performClick();
        ProfileScreens.confirm();
        await(() -> deletedPost() != null, root);
        assertEquals(ANN, id(deletedPost(), "author_id"));
        // One post removed takes the count from 12 to 11.
        await(() -> list.getAdapter().getItemCount() == 11, list);

        first(root, R.id.btn_edit_user_profile).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(ANN, edit.getLongExtra("user_id", -1));
    }

    /**
     * Boxing 2 as Integer means only an Integer status matches; a Long 2 would not, since
     * Integer.equals needs an Integer.
     */
    private Map<String, Object> deletedPost() {
        for (Map<String, Object> item : standIn.server.table("items")) {
            if (Integer.valueOf(2).equals(item.get("status"))) {
                return item;
            }
        }
        return null;
    }
}
