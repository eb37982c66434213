/*
 * Hosts the collection list for one user. onCreate reads the user id from the launching intent,
 * wires the back button and attaches a single CollectionFragment to R.id.container, passing that
 * id as its argument. The activity also acts as the list's video host: it builds one player
 * callback on demand, lends the top video holder as the container and releases playback in onStop.
 * Detail pages go through FeedDetailNavigator, where restoreState opens them, onBackPressed closes
 * them first and setPaused swaps the list and header visibility.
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
 * 收藏页
 */
public class CollectionActivity extends BaseActivity implements FeedCellPersistence, VideoViewProvider, VideoHost {

    private Fragment collectionFragment;

    private ImageView backButton;
    private ViewGroup headerView;
    private FrameLayout topVideoHolder;
    private long userId;

    PlayerEnvCallback videoService;

    @Override
    protected int getLayoutId() {
        return R.layout.profile_collection_activity;
    }

    @Override
    protected void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        parseUserId();
        initViews();

        FragmentManager fm = getSupportFragmentManager();

        // After recreation the fragment manager already holds the fragment under this tag, so it
        // is reused here and the isAdded check below skips adding a second copy.
        collectionFragment = fm.findFragmentByTag("tag_collection_fragment");
        if (collectionFragment == null) {
            collectionFragment = new CollectionFragment();
        }

        Bundle args = new Bundle();
        args.putLong("bundle_user_id", userId);
        collectionFragment.setArguments(args);

        FragmentTransaction transaction = fm.beginTransaction();
        if (!collectionFragment.isAdded()) {
            transaction.add(R.id.container, collectionFragment, "tag_collection_fragment")
                    .commit();
        }
    }

    private boolean parseUserId() {
        boolean result = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The default of -1 marks a missing extra, and only a value above zero makes the
            // method return true. The field keeps whatever was read, so the fragment may receive
            // -1 or 0.
            userId = intent.getLongExtra("bundle_user_id", -1L);
            if (userId > 0) {
                result = true;
            }
        }
        return result;
    }

    public void initViews() {
        topVideoHolder = findViewById(R.id.top_video_holder);
        backButton = findViewById(R.id.profile_iv_back_collection);
        headerView = findViewById(R.id.profile_my_collection_header);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectionActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoPlayerManager.getInstance().releaseVideo(this);
    }

    @Override
    public PlayerEnvCallback getPlayerService() {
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
        // An open detail fragment consumes the back press, and the activity goes back only when
        // the navigator reports that nothing was closed.
        if (FeedDetailNavigator.INSTANCE.closeDetailFragment(this)) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean restoreState(Bundle itemState, long groupId) {
        // If the detail cannot open as a fragment inside R.id.detail_fragment_container, it opens
        // as a separate activity instead. The method still returns false in that case, so callers
        // learn only whether the fragment path worked.
        boolean result = FeedDetailNavigator.INSTANCE.openDetailFragment(this, R.id.detail_fragment_container, itemState, groupId);
        if (!result) {
            FeedDetailNavigator.INSTANCE.openDetailActivity(this, itemState, groupId);
        }
        return result;
    }

    @Override
    public void setPaused(boolean paused) {
        // Header visibility changes only when the navigator reports that it changed the fragment's
        // visibility. Paused true hides the header and false shows it again.
        if (FeedDetailNavigator.INSTANCE.setFragmentVisible(this, collectionFragment, paused)) {
            headerView.setVisibility(paused ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View getView() {
        return findViewById(R.id.activity_root_view);
    }
}
