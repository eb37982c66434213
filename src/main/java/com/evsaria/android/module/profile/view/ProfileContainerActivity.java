/*
 * Base activity for profile screens. It requires a positive user id in the intent, builds the
 * title bar and top video holder from a common layout, and attaches the single fragment a subclass
 * supplies. As a VideoHost it gives the player a lazily created controller and the top holder as
 * its container, and clears the player environment on every stop. Hosted fragments reach the title
 * bar's right label through the two protected setters.
 */
package com.evsaria.android.module.profile.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.evsaria.android.module.profile.R;
import com.evsaria.android.module.profile.widget.TitleBarView;
import com.evsaria.android.module.profile.widget.ViewUtils;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.ui.VideoControllerListener;
import com.evsaria.superb.video.ui.VideoControllerView;
import com.evsaria.superb.video.view2.VideoHost;

public abstract class ProfileContainerActivity extends BaseActivity implements VideoHost {

    protected TitleBarView titleBar;

    protected long userId;

    private FrameLayout topVideoHolder;
    private PlayerEnvCallback videoPlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity_common;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a valid user id there is nothing to show.
        if (!parseUserId()) {
            finish();
            return;
        }
        initViews();
    }

    /**
     * Returns false when there is no intent or when the id is not positive, including the -1
     * default used when the extra is missing.
     */
    private boolean parseUserId() {
        boolean validUserId = false;
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getLongExtra("user_id", -1l);
            if (userId > 0) {
                validUserId = true;
            }
        }
        return validUserId;
    }

    protected void initViews() {
        View titleBarLayout = findViewById(R.id.title_bar);
        topVideoHolder = (FrameLayout) findViewById(R.id.top_video_holder);

        titleBar = new TitleBarView(this, titleBarLayout);
        titleBar.setBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs after the title bar exists, so a fragment added here can use the right-label
        // setters.
        attachFragment();
    }

    @Override
    public PlayerEnvCallback getPlayerService() {
        // Created on first request and then reused for the rest of the activity's life.
        if (videoPlayer == null) {
            videoPlayer = new VideoControllerListener(new VideoControllerView(this));
        }
        return videoPlayer;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears this activity's player environment each time it stops.
        VideoPlayerManager.getInstance().cleanEnv(this);
    }

    @Override
    public FrameLayout getContainer() {
        return topVideoHolder;
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before the default back handling closes the screen.
        ViewUtils.hideKeyboard(this);
        super.onBackPressed();
    }

    protected abstract Fragment createFragment();

    protected abstract String getFragmentTag();

    /**
     * Reuses a fragment the manager already holds under the subclass's tag, for example one
     * restored after the activity was recreated, and adds it only if it is not already added, so
     * no duplicate is stacked in the container.
     */
    private void attachFragment() {
        String tag = getFragmentTag();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createFragment();
        }
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .add(R.id.container, fragment, tag)
                    .commit();
        }
    }

    /**
     * titleBar is created in initViews, so both setters work only once onCreate has passed the
     * user-id check.
     */
    protected void setRightLabelClickListener(View.OnClickListener clickListener) {
        titleBar.setRightLabelClickListener(clickListener);
    }

    protected void setRightLabelEnabled(boolean enabled) {
        titleBar.setRightLabelEnable(enabled);
    }

}
