package com.evsaria.android.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.module.profile.view.ProfileEditActivity;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.router.Router;
import com.evsaria.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import static com.evsaria.android.module.profile.ProfileScreens.await;
import static com.evsaria.android.module.profile.ProfileScreens.first;
import static com.evsaria.android.module.profile.ProfileScreens.root;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The profile editor, as the own profile's edit button opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class)
public class EditProfileTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    private UserCenterService service;
    private ProfileEditActivity activity;
    private View root;
    private Map<String, Object> ann;

    @Before
    public void openEditor() throws Exception {
        ProfileScreens.startSignedIn(standIn.server, ANN);
        service = ServiceLocator.create(UserCenterService.class);
        // the user centre has Ann's profile from the server once started
        await(() -> service.getCachedUser(ANN) != null && service.getCachedUser(ANN).getDescription() != null, null);
        ann = ProfileScreens.row(standIn.server.table("users"), "user_id", ANN);
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", ANN);
        Intent intent = Router.open(RuntimeEnvironment.getApplication(), "//user/profile/edit").withBundle(bundle).buildIntent();
        activity = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().visible().get();
        root = root(activity);
        await(() -> "Ann".equals(nickName().getText().toString()), root);
        // the editor shows the cached user, then the one its own fetch brings
        for (int i = 0; i < 10; i++) {
            ProfileScreens.settle(root);
            Thread.sleep(100);
        }
    }

    @Test
    public void savesNameDescriptionAndGenderAndReadsThemBack() throws Exception {
        // a too short or unchanged name sends nothing
        nickName().setText("A");
        first(root, R.id.tv_right_label).performClick();
        assertEquals(activity.getString(R.string.tip_profile_name_edit_min_len), ProfileScreens.toast());
        nickName().setText("Ann");
        first(root, R.id.tv_right_label).performClick();
        assertEquals(activity.getString(R.string.label_modify_nothing), ProfileScreens.toast());
        // an emptied name leaves nothing to save with
        nickName().setText("");
        assertTrue(!first(root, R.id.tv_right_label).isEnabled());
        assertTrue(!activity.isFinishing());

        nickName().setText("Annabel");
        ((EditText) first(root, R.id.et_description)).setText("Likes cats.");
        first(root, R.id.ll_male_layout).performClick();
        first(root, R.id.tv_right_label).performClick();

        await(() -> "Annabel".equals(ann.get("name")), root);
        assertEquals("Likes cats.", ann.get("description"));
        assertEquals(1, ann.get("gender"));
        await(() -> "Annabel".equals(service.getCachedUser(ANN).getName()), root);
        assertEquals(1, service.getCachedUser(ANN).getGender());
        // saved, the editor closes
        await(activity::isFinishing, root);
        assertEquals(activity.getString(R.string.profile_edit_successed_tip), ProfileScreens.toast());
    }

    private EditText nickName() {
        return (EditText) first(root, R.id.et_nick_name);
    }
}
