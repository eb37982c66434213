/*
 * Hosts ImageChooserFragment and hands it the launch options as fragment arguments. start packs
 * the type, select mode, max count and back flag into intent extras, which become the fragment's
 * arguments. A static reference to the live instance lets finishIfOpen close the chooser from
 * elsewhere. Fresco memory caches are cleared on create and on destroy, and MediaManager.clear is
 * called on destroy.
 */
package com.evsaria.android.m_chooser.impl.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.socialbase.mediamanager.MediaManager;
import com.evsaria.android.m_chooser.R;
import com.evsaria.android.uikit.base.BaseActivity;

public class ImageChooserActivity extends BaseActivity {
    /**
     * Holds the most recently created instance until that instance is destroyed.
     */
    static Activity currentInstance;
    Fragment fragment;

    public static void start(Context context, int type, int selectMode, int maxSelectCount, boolean canBack) {
        Intent intent = new Intent(context, ImageChooserActivity.class);
        intent.putExtra("media_chooser_type", type);
        intent.putExtra("select_mode", selectMode);
        intent.putExtra("media_max_select_count", maxSelectCount);
        intent.putExtra("select_can_back", canBack);
        context.startActivity(intent);
    }

    /**
     * Does nothing when no instance is recorded.
     */
    public static void finishIfOpen() {
        if (currentInstance != null) {
            currentInstance.finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chooser_activity_image;
    }

    @Override
    public int getRootViewId() {
        return R.id.chooser_root_v_image;
    }

    @Override
    protected boolean shouldApplyStatusBarTint() {
        return false;
    }

    @Override
    protected int getTransitionType() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every create, so the newest instance wins.
        currentInstance = this;
        Fresco.getImagePipeline().clearMemoryCaches();
        fragment = new ImageChooserFragment();
        if (getIntent() != null) {
            // When the intent is null, the fragment gets no arguments.
            fragment.setArguments(getIntent().getExtras());
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace leaves only this fragment in the container.
        transaction.replace(R.id.chooser_image_container, fragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points here. An older instance destroyed after a
        // newer one was created won't erase the newer reference.
        if (currentInstance == this) {
            currentInstance = null;
        }
        MediaManager.getInstance().clear();
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the fragment before the base handling; fragment is set in
        // onCreate, so it exists by now.
        fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
