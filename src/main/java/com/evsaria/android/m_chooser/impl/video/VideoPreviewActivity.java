/*
 * Plays one local video given by the path, width and height intent extras, using the
 * MediaPreviewService from ChooserImpl.initCallback; if that is not set, onCreate throws. onResume
 * attaches the player to the fl_video frame, checks the file, and after a short delay plays it
 * scaled to the preview container; onStop releases the player. PreviewController is the player's
 * overlay and event sink. It receives the VideoPlayService and hides the mask and play button on
 * the first start. After that, taps toggle pause and resume, and completion triggers a replay so
 * the video loops.
 */
package com.evsaria.android.m_chooser.impl.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ss.android.i_videoplay.callback.IPlayListener;
import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.ss.android.i_videoplay.service.VideoPlayService;
import com.evsaria.android.i_chooser.MediaPreviewService;
import com.evsaria.android.m_chooser.ChooserImpl;
import com.evsaria.android.m_chooser.R;
import com.evsaria.android.m_chooser.impl.media.MediaUtils;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.ies.uikit.base.AbsActivity;

import java.io.File;

public class VideoPreviewActivity extends AbsActivity implements View.OnClickListener{

    private String path;
    private int width;
    private int height;

    private View backView;
    private View previewContainer;
    private MediaPreviewService chooserDepend;
    private PreviewController previewController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooser_activity_video_preview);

        chooserDepend = ChooserImpl.initCallback;
        if(chooserDepend == null){
            throw new IllegalArgumentException("not set chooser depend!");
        }

        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        // Missing size extras default to 100 and values below 10 are raised to 10, so computeSize
        // never gets a zero or negative size; a width of 0 becomes 10.
        width = intent.getIntExtra("width",100);
        height = intent.getIntExtra("height",100);
        if(width < 10){
            width = 10;
        }
        if(height < 10){
            height = 10;
        }

        backView = findViewById(R.id.chooser_rl_back_wrapper);
        backView.setOnClickListener(this);
        // Raised above its sibling views so that it stays on top of the preview.
        backView.bringToFront();
        previewContainer = findViewById(R.id.chooser_v_preview_pinned);

        previewController = new PreviewController(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached on every resume because onStop releases the player.
        chooserDepend.attachVideoPlayer(this,(FrameLayout) findViewById(R.id.fl_video),previewController);
        // The path must name an existing regular file; otherwise a toast is shown and the activity
        // closes.
        boolean paramValid = !TextUtils.isEmpty(path);
        if(paramValid){
            File file = new File(path);
            if (!file.exists() || !file.isFile()) {
                paramValid = false;
            }
        }

        if(paramValid){
            // Waits 50 ms and reads the container's measured size only then; result index 0 is the
            // width and index 1 the height.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] result = MediaUtils.computeSize(width,height,previewContainer.getMeasuredWidth(),previewContainer.getMeasuredHeight());
                    chooserDepend.playVideoInView(VideoPreviewActivity.this,previewContainer,result[0],result[1],path,previewController);
                }
            },50);
        } else {
            ToastUtils.showResourceDefault(this, R.string.chooser_video_not_exist);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        chooserDepend.releasePlayer(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only backView is registered with this listener, so any click here closes the preview.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Inflated without a parent and handed to the player through getControllerView; the player
     * supplies itself through setPlayerController.
     */
    private static class PreviewController implements View.OnClickListener,PlayerEnvCallback{

        private VideoPlayService player;
        private View rootView;
        private View maskView;
        private ImageButton playButton;
        /**
         * False until onVideoStart, so taps before the first start do nothing.
         */
        private boolean playing;

        public PreviewController(Context context){
            rootView = LayoutInflater.from(context).inflate(R.layout.chooser_preview_video_controller,null);
            maskView = rootView.findViewById(R.id.chooser_v_mask);
            playButton = (ImageButton) rootView.findViewById(R.id.chooser_ib_preview_play);
            playing = false;
        }

        @Override
        public void onClick(View v) {
            if(playing){
                togglePlayback();
            }
        }

        /**
         * Pauses when the player is playing and resumes otherwise; nothing happens until
         * setPlayerController has supplied a player.
         */
        private void togglePlayback(){
            if(player != null){
                if(player.isPlaying()){
                    player.pause();
                }else{
                    player.resume();
                }
            }
        }

        @Override
        public int getPlayerType() {
            return 0;
        }

        @Override
        public void setPlayerController(VideoPlayService videoPlayService) {
            this.player = videoPlayService;
        }

        @Override
        public void onPlayerAttached() {

        }

        @Override
        public VideoPlayService getPlayerController() {
            return player;
        }

        /**
         * The click listeners are attached only here, so the overlay and the button respond to
         * taps only after playback has started.
         */
        @Override
        public void onVideoStart() {
            maskView.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            playButton.setOnClickListener(this);
            rootView.setOnClickListener(this);
            playing = true;
        }

        @Override
        public void onVideoPrepare() {

        }

        /**
         * The play button shows while paused and hides again on resume.
         */
        @Override
        public void onVideoPause(int reason) {
            playButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onVideoRelease() {

        }

        @Override
        public void onVideoResume() {
            playButton.setVisibility(View.GONE);
        }

        @Override
        public void onVideoOver() {

        }

        /**
         * Completion restarts playback, so the preview loops until the activity stops.
         */
        @Override
        public void onVideoComplete() {
            if(player != null){
                player.replay();
            }
        }

        @Override
        public void onError(int errorType, int errorExtra) {

        }

        @Override
        public void onReplay() {

        }

        @Override
        public void onLoopPlay() {

        }

        @Override
        public void onUpdateProgress(int progress) {

        }

        @Override
        public void onSeekStart() {

        }

        @Override
        public void onSeekProgress(int progress) {

        }

        @Override
        public void onSeekComplete() {

        }

        @Override
        public void onEnterFullScreen() {

        }

        @Override
        public void onExitFullScreen() {

        }

        @Override
        public void onControllerShowOrHide(boolean show) {

        }

        @Override
        public View getControllerView() {
            return rootView;
        }

        @Override
        public void onSetMute(boolean mute) {

        }

        @Override
        public void setAutoPlay(boolean autoPlay) {

        }

        @Override
        public void doPlay(int position) {

        }

        @Override
        public void doResume() {

        }

        @Override
        public void onInfoBufferingStart() {

        }

        @Override
        public void seekTo(int position) {

        }

        @Override
        public void onInfoBufferingEnd(boolean hide) {

        }

        @Override
        public void setPlayListener(IPlayListener playListener) {

        }

        @Override
        public void onSurfaceViewClicked() {

        }

        @Override
        public void onVisibilityChanged(boolean visible) {

        }
    }
}
