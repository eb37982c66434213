/*
 * Hosts the comment list fragment in a frame layout and closes on the back button. It logs a page
 * show on creation and a stay duration on every pause, timed by a stopwatch started in onCreate
 * and again on each resume.
 */
package com.evsaria.android.detail.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.evsaria.android.detail.R;
import com.evsaria.android.detail.applog.DetailAppLog;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.android.utils.bundle.StopWatch;

/**
 * 我的评论页
 */
public class MyCommentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private MyCommentFragment fragment;
    private StopWatch pageStats;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before bindListeners runs, since that sets the click listener on
        // backButton.
        initViews();
        initStatistics();
        bindListeners();
    }

    private void initStatistics() {
        pageStats = new StopWatch();
        pageStats.start();
        DetailAppLog.logPageShow("my_comment", "", 0L);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.my_comment_back_img);
        fragment = new MyCommentFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.my_comment_frame_layout, fragment);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        // Only the back button gets this listener, so any click finishes the page.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarted here so each duration logged in onPause covers only the latest visible
        // stretch.
        pageStats.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The duration is logged on every pause, measured with the stopwatch started in
        // initStatistics or onResume.
        DetailAppLog.logMyCommentDuration(pageStats.stop());
    }
}
