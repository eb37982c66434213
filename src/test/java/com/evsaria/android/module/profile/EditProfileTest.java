/*
 * Drives the profile editor for the saved user ANN, against the rule's server. openEditor signs in
 * and waits until the user centre caches Ann with a description. It then keeps her users row,
 * opens the editor by route with her id and lets it settle. One test checks the save button's
 * toasts and that a save reaches both the server row and the cache. The other builds a picture,
 * picks and crops it, and checks the upload row and the cached avatar uri.
 */
package com.evsaria.android.module.profile;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.evsaria.android.m_chooser.impl.image.ImageChooserActivity;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.module.profile.view.ProfileEditActivity;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.router.Router;
import com.evsaria.standin.DeviceMediaStore;
import com.evsaria.standin.StandInRule;
import com.ss.android.socialbase.imagecropper.ImageCropActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static com.evsaria.android.module.profile.ProfileScreens.await;
import static com.evsaria.android.module.profile.ProfileScreens.first;
import static com.evsaria.android.module.profile.ProfileScreens.root;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile editor, as the own profile's edit button opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class)
public class EditProfileTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    private UserCenterService service;
    private ProfileEditActivity activity;
    private View root;
    /**
     * Read after each save and expected to show the new values, so the tests depend on row()
     * giving the map the server itself updates.
     */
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
        // The intent is built from the route with user_id in a bundle, so the editor reads the id
        // as it does when routed.
        Intent intent = Router.open(RuntimeEnvironment.getApplication(), "//user/profile/edit").withBundle(bundle).buildIntent();
        activity = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().visible().get();
        root = root(activity);
        // The nickname field must read "Ann" before the settling loop starts.
        await(() -> "Ann".equals(nickName().getText().toString()), root);
        // the editor shows the cached user, then the one its own fetch brings
        for (int i = 0; i < 10; i++) {
            // About one second of settle rounds and 100 ms sleeps, so the later fetch has been
            // applied before a test edits any field.
            ProfileScreens.settle(root);
            Thread.sleep(100);
        }
    }

    @Test
    public void savesNameDescriptionAndGenderAndReadsThemBack() throws Exception {
        // a too short or unchanged name sends nothing
        nickName().setText("A");
        // With "A" the save gives the minimum-length toast; setting "Ann" back, equal to the
        // loaded name, gives the nothing-modified toast.
        first(root, R.id.tv_right_label).performClick();
        assertEquals(activity.getString(R.string.tip_profile_name_edit_min_len), ProfileScreens.toast());
        nickName().setText("Ann");
        first(root, R.id.tv_right_label).performClick();
        assertEquals(activity.getString(R.string.label_modify_nothing), ProfileScreens.toast());
        // an emptied name leaves nothing to save with
        nickName().setText("");
        // An empty name disables the right label, and the editor does not finish.
        assertTrue(!first(root, R.id.tv_right_label).isEnabled());
        assertTrue(!activity.isFinishing());

        nickName().setText("Annabel");
        ((EditText) first(root, R.id.et_description)).setText("Likes cats.");
        // The male layout sets gender, which the server row must then hold as 1.
        first(root, R.id.ll_male_layout).performClick();
        first(root, R.id.tv_right_label).performClick();

        // The server row is checked first, then the user centre cache; the success toast is read
        // only once the editor is finishing.
        await(() -> "Annabel".equals(ann.get("name")), root);
        assertEquals("Likes cats.", ann.get("description"));
        assertEquals(1, ann.get("gender"));
        await(() -> "Annabel".equals(service.getCachedUser(ANN).getName()), root);
        assertEquals(1, service.getCachedUser(ANN).getGender());
        // saved, the editor closes
        await(activity::isFinishing, root);
        assertEquals(activity.getString(R.string.profile_edit_successed_tip), ProfileScreens.toast());
    }

    /** A new avatar, picked in the chooser and cropped, is uploaded on save and served as the user's. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesANewAvatarThatTheServerServes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 400 by 300 PNG is written into the folder installWithCamera returns and added to the
        // media store with a timestamp in seconds.
        File picture = new File(DeviceMediaStore.installWithCamera(app), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 144, 255));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DeviceMediaStore.addImage(app.getContentResolver(), picture, "image/png", System.currentTimeMillis() / 1000);

        first(root, R.id.iv_head_image).performClick();
        // The head image click starts the chooser from the editor, so its intent comes from the
        // editor's shadow.
        ImageChooserActivity chooser = Robolectric.buildActivity(ImageChooserActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        GridView grid = chooser.findViewById(com.evsaria.android.m_chooser.R.id.chooser_gv_image);
        // the camera tile, then the picture
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, root(chooser));
        // Position 1 is the picture, because position 0 is the camera tile.
        grid.performItemClick(null, 1, 0);
        // The crop screen's intent is read from the application's shadow, not the chooser's.
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        // the picture is decoded off the main thread
        for (int i = 0; i < 10; i++) {
            ProfileScreens.settle(root(crop));
            Thread.sleep(100);
        }
        // Its right label confirms the crop; the test waits until the crop screen finishes.
        crop.findViewById(com.ss.android.socialbase.imagecropper.R.id.tv_right_label).performClick();
        await(crop::isFinishing, root(crop));

        // Saving the editor uploads the crop; once the row has avatar_uri, the upload row with the
        // same uri is looked up.
        first(root, R.id.tv_right_label).performClick();
        await(() -> ann.get("avatar_uri") != null, root);
        Map<String, Object> upload = standIn.server.table("uploads").stream()
                .filter(row -> ann.get("avatar_uri").equals(row.get("uri"))).findFirst().get();
        // the cropped square of the picture
        assertEquals(300, upload.get("width"));
        // Lastly, the cached user's avatar uri must match the row's.
        await(() -> ann.get("avatar_uri").equals(service.getCachedUser(ANN).getAvatar().getUri()), root);
    }

    /**
     * Looks the field up again on each call through first() under the editor's root.
     */
    private EditText nickName() {
        return (EditText) first(root, R.id.et_nick_name);
    }
}
