/*
 * Shows a user's published items. onCreate reads the user id from the intent, sets up the back
 * button and header, and attaches one MyPublishFragment to R.id.container carrying that id. As
 * video host it lends the list the top holder and a player callback built on demand, and it
 * releases playback when stopped. Detail pages are handled by FeedDetailNavigator, which opens
 * them from restoreState, closes them on back and toggles the list and header in setPaused.
 */
package com.evsaria.android.base.profile.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.evsaria.android.base.R;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.superb.feedui.util.FeedDetailNavigator;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPersistence;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.ui.VideoControllerListener;
import com.evsaria.superb.video.ui.VideoControllerView;
import com.evsaria.superb.video.view2.VideoHost;
import com.evsaria.superb.video.view2.VideoViewProvider;

/**
 * 发布页
 */
public class PublishHistoryActivity extends BaseActivity implements FeedCellPersistence, VideoViewProvider, VideoHost {

    private ImageView backButton;
    private ViewGroup headerView;
    private FrameLayout topVideoHolder;
    private Fragment publishFragment;
    private long userId;

    PlayerEnvCallback videoService;

    @Override
    protected int getLayoutId() {
        return R.layout.profile_my_publish_activity;
    }

    @Override
    protected void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        parseUserId();
        initViews();
        FragmentManager fm = getSupportFragmentManager();

        // Lookup by tag returns the fragment kept across recreation, and the isAdded check below
        // then keeps it from being added twice.
        publishFragment = fm.findFragmentByTag("tag_publish_history_fragment");

        if (publishFragment == null) {
            publishFragment = new MyPublishFragment();
        }

        Bundle args = new Bundle();
        args.putLong("bundle_user_id", userId);
        publishFragment.setArguments(args);

        FragmentTransaction transaction = fm.beginTransaction();
        if (!publishFragment.isAdded()) {
            transaction.add(R.id.container, publishFragment, "tag_publish_history_fragment")
                    .commit();
        }
    }

    private boolean parseUserId() {
        boolean result = false;
        Intent intent = getIntent();
        if (intent != null) {
            // -1 marks a missing extra. Only a positive id makes the method return true, but the
            // field keeps the read value either way.
            userId = intent.getLongExtra("bundle_user_id", -1);
            if (userId > 0) {
                result = true;
            }
        }
        return result;
    }

    public void initViews() {
        topVideoHolder = findViewById(R.id.top_video_holder);
        backButton = findViewById(R.id.profile_iv_back_publish);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishHistoryActivity.this.onBackPressed();
            }
        });
        headerView = findViewById(R.id.profile_my_publish_header);
    }

    @Override
    public PlayerEnvCallback getPlayerService() {
        // Created on the first request and reused afterwards for this activity instance.
        if (videoService == null) {
            videoService = new VideoControllerListener(new VideoControllerView(this));
        }
        return videoService;
    }

    @Override
    public FrameLayout getContainer() {
        return topVideoHolder;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open detail fragment first, and the activity itself goes back only when
        // none was closed.
        if (FeedDetailNavigator.INSTANCE.closeDetailFragment(this)) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoPlayerManager.getInstance().releaseVideo(this);
    }

    @Override
    public boolean restoreState(Bundle itemState, long groupId) {
        // If the detail cannot open as a fragment here, it opens as a separate activity, yet the
        // method still returns false.
        boolean result = FeedDetailNavigator.INSTANCE.openDetailFragment(this, R.id.detail_fragment_container, itemState, groupId);
        if (!result) {
            FeedDetailNavigator.INSTANCE.openDetailActivity(this, itemState, groupId);
        }
        return result;
    }

    @Override
    public void setPaused(boolean paused) {
        // The header hides while paused and returns when resumed, but only when the navigator
        // reports that it changed the fragment's visibility.
        if (FeedDetailNavigator.INSTANCE.setFragmentVisible(this, publishFragment, paused)) {
            headerView.setVisibility(paused ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View getView() {
        return findViewById(R.id.activity_root_view);
    }
}
