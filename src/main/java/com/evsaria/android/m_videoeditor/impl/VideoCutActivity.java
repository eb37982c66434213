/*
 * Lets the user choose a range of a video and re-encodes it to the destination path. onCreate
 * opens the source through FFMpegManager, lays out the preview and starts a thread that decodes
 * one thumbnail per 6 seconds into the strip. Once the surface exists, a MediaPlayer loops the
 * range by chaining playSegment calls through a single-thread executor and delayed runnables on
 * bottomBar, and dragging handles or scrolling the strip updates startTime and duration in
 * milliseconds. The finish button stops the loop and encodes on a worker thread whose result
 * reaches handleMsg, which closes the screen and reports through VideoEditServiceImpl's static
 * callback.
 */
package com.evsaria.android.m_videoeditor.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.android.medialib.FFMpegManager;
import com.ss.android.medialib.i;
import com.evsaria.android.i_videoeditor.IVideoEditDepend;
import com.evsaria.android.i_videoeditor.VideoCutParam;
import com.evsaria.android.m_videoeditor.R;
import com.evsaria.android.m_videoeditor.VideoEditServiceImpl;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.ies.uikit.base.AbsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCutActivity extends AbsActivity implements SurfaceHolder.Callback,
        OnClickListener, OnTouchListener, i,
        WeakHandler.IHandler {
    static {
        // Runs once when the class loads, before any instance is created.
        com.ss.android.medialib.a.a.a();
    }

    private static final int MSG_FINISH = 1;//完成
    private static final int MSG_PROCESS = 2;//更新进度
    private static final int MSG_FAILED = -1;//失败

    /**
     * Carries MSG_FINISH and MSG_FAILED from the encoding thread and MSG_PROCESS from a(int) to
     * handleMsg.
     */
    private WeakHandler handler = new WeakHandler(this);

    private String srcPath;//源视频路径
    private String destPath;//保存视频路径
    private boolean resumed;
    /**
     * Set by the encoding thread on success; onResume re-sends MSG_FINISH while it is still set,
     * and handleMsg clears it.
     */
    private boolean cutDone;
    private String enterFrom;
    private String source;
    private IVideoEditDepend editDepend;
    /**
     * Range start in milliseconds; together with duration it is read by playSegment and the
     * encoder and rewritten by updateTimeFromHandles.
     */
    private int startTime;
    /**
     * Range length in milliseconds: the whole video at first, capped at 30000 when preview
     * playback starts, then set from the handles.
     */
    private int duration;

    private MediaPlayer player = null;
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder;
    private ImageView closeButton;
    private TextView finishButton;

    private int videoWidth;//视频宽
    private int videoHeight;//视频高
    private CutProgressDialog progressDialog;

    /**
     * The extra keys written here must match the ones onCreate reads back.
     */
    public static void start2(Context context, VideoCutParam param) {
        Intent intent = new Intent(context, VideoCutActivity.class);
        intent.putExtra("src_path", param.getSrcPath());
        intent.putExtra("dest_path", param.getDestPath());
        intent.putExtra("from", param.getEnterFrom());
        intent.putExtra("source", param.getSource());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videoeditor_activity_video_cut);

        // Set by VideoEditServiceImpl.init; the logging calls in doCut and cancelCut use it
        // without a null check.
        editDepend = VideoEditServiceImpl.editDepend;

        /* 得到输入输出文件 */
        Intent intent = getIntent();
        srcPath = intent.getStringExtra("src_path");
        destPath = intent.getStringExtra("dest_path");
        enterFrom = intent.getStringExtra("from");
        source = intent.getStringExtra("source");

        bottomBar = (RelativeLayout) findViewById(R.id.videoeditor_cut_bottom);
        thumbList = (RecyclerView) findViewById(R.id.videoeditor_cut_rv);
        selectTimeText = (TextView) findViewById(R.id.videoeditor_cut_tv_select_time);
        minTimeText = (TextView) findViewById(R.id.videoeditor_cut_tv_min_time);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        // Consuming every touch keeps the user from scrolling this view.
        scrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // On success the array holds status 0, then the length in ms, the video width and height,
        // and the thumbnail bitmap width and height, in that order.
        int[] retInfo = FFMpegManager.getInstance().initVideoToGraph(srcPath, 200, 200);
        if (retInfo[0] == 0) {
            videoLength = retInfo[1];
            duration = videoLength;
            videoWidth = retInfo[2];
            videoHeight = retInfo[3];

            // The list is padded with nulls so the loader can fill slots by index and the strip
            // shows every slot from the start; e.g. a 20050 ms video gets 4 slots.
            thumbCount = calcThumbCount(videoLength);
            Logger.i(TAG, "mVideoLength = " + videoLength + ", mVideoThumbCount = "
                    + thumbCount);
            for (int i = 0; i < thumbCount; i++) {
                thumbs.add(null);
            }

            thumbWidth = retInfo[4];
            thumbHeight = retInfo[5];
            // The loader reads the timeline for the last thumbnail, so it starts once that exists.
            timeline = new VideoClipSlider(this, videoLength, thumbCount, thumbWidth);
            // The loader may start before thumbAdapter is set; its notify calls are posted to the
            // UI thread, which runs them only after onCreate has returned.
            startThumbLoader();
            initThumbList();
            layoutPreview();
            bindButtons();
            bindHandles();
            // The label starts from the full video length.
            updateSelectTime(duration);

        } else {
            UIUtils.displayToast(this, R.string.videoeditor_parse_error);
            FFMpegManager.getInstance().uninitVideoToGraph();
            finish();
            // cutCallback is called without a null check, so cut must have set it before this
            // screen opened.
            VideoEditServiceImpl.cutCallback.onCutFailed();
        }
    }


    private void bindHandles() {
        // The tags set below let onTouch tell the handles apart; any other non-null tag is treated
        // as the right handle.
        timeline.setupClips(bottomBar, selectTimeText, minTimeText);
        leftHandle = timeline.getLeftClip();
        rightHandle = timeline.getRightClip();

        leftHandle.setOnTouchListener(this);
        leftHandle.setTag("left");

        rightHandle.setOnTouchListener(this);
        rightHandle.setTag("right");
    }

    private void initThumbList() {
        // thumbUnit is the strip's pixel width for 6 seconds of video, the scale every
        // pixel-to-time conversion in updateTimeFromHandles uses.
        thumbUnit = timeline.calculateThumbWidth();
        timeline.layoutThumbs(bottomBar, thumbList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        DividerItemDecoration2 divider = new DividerItemDecoration2(this,
                LinearLayoutManager.HORIZONTAL, R.drawable.videoeditor_thumb_item_divider, false, false);
        thumbList.addItemDecoration(divider);

        thumbList.setLayoutManager(linearLayoutManager);
        thumbAdapter = new VideoThumbAdapter(this, thumbs, thumbUnit, thumbWidth);
        thumbList.setAdapter(thumbAdapter);
        thumbList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollX sums the scroll deltas, giving the strip's total horizontal offset in
                // pixels.
                scrollX += dx;
                Logger.i("check", "overall X  = " + scrollX);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only when scrolling stops is the range recomputed and the preview restarted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshPreview();
                }
            }
        });
    }

    /**
     * Converts ms to whole seconds capped at 30 for the label; e.g. 12500 ms shows 12, 45000 shows
     * 30, and 2999 becomes 2, which is 3 or less and so shows the minimum hint instead.
     */
    private void updateSelectTime(int selectTime) {
        if (selectTime <= 30 * 1000) {
            selectTime = selectTime / 1000;
        } else {
            selectTime = 30;
        }
        if (selectTime <= 3) {
            minTimeText.setVisibility(View.VISIBLE);
            selectTimeText.setVisibility(View.GONE);
            showMinTimeHint();
        } else {
            if (selectTime > 30) {
                selectTime = 30;
            }
            minTimeText.setVisibility(View.GONE);
            selectTimeText.setVisibility(View.VISIBLE);
            selectTimeText.setText(String.format(getResources().getString(R.string.videoeditor_time_select), selectTime));
        }
    }

    public void showMinTimeHint() {
        // Builds prefix, " 3 ", suffix in 13 dp text throughout: the outer parts normal and white,
        // the number bold in colour c1, each range with its own ShadowSpan.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(this.getString(R.string.videoeditor_mintime_prefix));
        int highLight1End = builder.length();
        builder.append(" " + String.valueOf(3) + " ");
        int highLight2End = builder.length();
        builder.append(this.getString(R.string.videoeditor_mintime_suffix));

        builder.setSpan(new AbsoluteSizeSpan(13, true), 0, highLight1End, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.NORMAL), 0, highLight1End, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ShadowSpan(3f, 0f, 2f, Color.parseColor("#69000000")), 0, highLight1End, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, highLight1End, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        builder.setSpan(new AbsoluteSizeSpan(13, true), highLight1End, highLight2End, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c1)), highLight1End, highLight2End, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), highLight1End, highLight2End, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ShadowSpan(3f, 0f, 1f, Color.parseColor("#42000000")), highLight1End, highLight2End, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        builder.setSpan(new AbsoluteSizeSpan(13, true), highLight2End, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.NORMAL), highLight2End, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.WHITE), highLight2End, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ShadowSpan(3f, 0f, 2f, Color.parseColor("#69000000")), highLight2End, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        minTimeText.setText(builder);
    }

    // One thumbnail per 6 seconds; a remainder of at least 100 ms gets its own thumbnail
    private int calcThumbCount(int mVideoLength) {
        // e.g. 20050 ms gives 3 full units and a 2050 ms remainder, so 4 thumbnails; 18050 ms
        // leaves only 50 ms and stays at 3.
        int minThumbCount = mVideoLength / 6000;
        if (mVideoLength % 6000 >= 100) {
            minThumbCount++;
        }
        return minThumbCount;
    }

    /**
     * Set on the UI thread and read by the loader thread and the executor, hence volatile; once
     * set by doCut or onDestroy it is never cleared, stopping the thumbnail loop and every later
     * playSegment.
     */
    private volatile boolean cancelled;

    private void startThumbLoader() {
        thumbThread = new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < thumbCount; i++) {

                    if (cancelled) {
                        break;
                    }

                    // Slot i shows the frame at i × 6000 ms, one thumbnail per 6 seconds.
                    int[] rgbArray = FFMpegManager.getInstance().getFrameThumbnail(
                            i * 6 * 1000);
                    // A failed decode leaves its slot null and moves on to the next one.
                    if (rgbArray == null) {
                        continue;
                    }

                    Bitmap bmp = Bitmap.createBitmap(rgbArray, thumbWidth, thumbHeight,
                            Bitmap.Config.ARGB_8888);
                    if (i == thumbCount - 1) {
                        // resize the last bitmap
                        int w = timeline.getRemainingTime();
                        if (w > bmp.getWidth()) {
                            w = bmp.getWidth();
                        }
                        bmp = Bitmap.createBitmap(bmp, 0, 0, w, thumbHeight);
                    }
                    thumbs.set(i, bmp);
                    // Posted because a RecyclerView adapter may only be notified of changes on the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            thumbAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // Runs even when the loop was cancelled, and onDestroy joins this thread, so
                // uninitVideoToGraph has run before onDestroy goes on.
                FFMpegManager.getInstance().uninitVideoToGraph();
            }
        };
        thumbThread.start();
    }

    private void layoutPreview() {
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams) surfaceView
                .getLayoutParams();
        int screenHeight = UIUtils.getScreenHeight(this);
        // Scales the preview to the full screen width keeping the aspect ratio and centres it
        // vertically when shorter than the screen; e.g. a 1280x720 video on a 1080x1920 screen
        // gets height 607 and top margin 656.
        slp.height = (int) ((UIUtils.getScreenWidth(this) * 1.0 * videoHeight) / videoWidth);

        if (slp.height < screenHeight) {
            slp.topMargin = (screenHeight - slp.height) / 2;
        } else {
            slp.topMargin = 0;
        }
        surfaceView.setLayoutParams(slp);

        // Keeps the surface below the window so the title bar, labels and bottom bar raised next
        // stay visible over it.
        surfaceView.setZOrderOnTop(false);

        // bring to forward
        findViewById(R.id.videoeditor_cut_title_bar).bringToFront();
        minTimeText.bringToFront();
        selectTimeText.bringToFront();
        bottomBar.bringToFront();
    }

    private TextView minTimeText;
    private TextView selectTimeText;

    @Override
    public void onClick(View v) {
        // Both buttons are bound only on the successful path of onCreate.
        if (v.getId() == closeButton.getId()) {
            cancelCut();
        } else if (v.getId() == finishButton.getId()) {
            doCut();
        }
    }

    /**
     * Order matters: cancelled is set first so the loader stops and any queued playSegment
     * returns, the pending replay is dropped, playback is paused, and only then are the handles
     * read and the encode started on a new thread; the cut_finish event is logged without waiting
     * for the encode.
     */
    private void doCut() {

        cancelled = true;

        bottomBar.removeCallbacks(pendingPlayRunnable);
        pendingPlayRunnable = null;

        // Under the player's lock, so a replay running on the executor cannot start it again.
        synchronized (this) {
            try {
                if (player.isPlaying()) {
                    player.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A non-null progressDialog also keeps surfaceCreated from restarting playback if the
        // surface is recreated.
        progressDialog = CutProgressDialog.showProgress(this,
                getResources().getString(R.string.videoeditor_process));
        FFMpegManager.getInstance().setmFFMpagCaller(this);

        // If the handles span less than 3 s this leaves the previous startTime and duration in
        // place.
        updateTimeFromHandles();

        new Thread(new Runnable() {

            @Override
            public void run() {
                Logger.i(TAG, "begin at:" + startTime + ", duration = " + duration);
                FFMpegManager.b info = new FFMpegManager.b();
                info.a = srcPath;
                info.b = destPath;
                info.e = startTime;
                info.f = startTime + duration;
                info.q = videoWidth;
                info.r = videoHeight;
                // A negative return code means failure; any other value counts as success.
                int code = FFMpegManager.getInstance().rencodeToSingleFile(info);
                Message msg = new Message();
                if (code < 0) {
                    msg.what = VideoCutActivity.MSG_FAILED;
                } else {
                    msg.what = VideoCutActivity.MSG_FINISH;
                    cutDone = true;
                }
                handler.sendMessage(msg);
            }
        }).start();

        JSONObject jsonObject = buildEventParams();
        // If adding duration fails, the event is still logged without it.
        try {
            jsonObject.put("duration", duration);
        } catch (JSONException e) {
        }
        editDepend.logEvent("cut_finish", jsonObject);
    }

    private void cancelCut() {
        // Cancelling only closes the screen and logs; no cutCallback method is called.
        finish();
        editDepend.logEvent("cut_cancel", buildEventParams());
    }

    private JSONObject buildEventParams() {
        // org.json removes a key whose value is null, so a missing from or source extra leaves
        // that key out.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_belong", "function");
            jsonObject.put("event_type", "click");
            jsonObject.put("event_page", "video_cut");
            jsonObject.put("enter_from", enterFrom);
            jsonObject.put("source", source);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * Seeks to startTime, plays, and schedules a replay after duration ms so the range repeats.
     * Each call replaces any pending replay. It runs on the executor, so it holds the player's lock
     * against its release, and plays no more once the cut has begun.
     */
    private synchronized void playSegment() {
        // Also does nothing before surfaceCreated has built a player or after releasePlayer has
        // cleared it.
        if (player == null || cancelled) {
            return;
        }

        if (player.isPlaying()) {
            player.pause();
        }
        if (pendingPlayRunnable != null) {
            bottomBar.removeCallbacks(pendingPlayRunnable);
        }
        // The runnable clears its own reference and resubmits playLoopRunnable, so the next
        // playSegment runs on the executor under the lock instead of on the UI thread.
        pendingPlayRunnable = new Runnable() {
            @Override
            public void run() {
                pendingPlayRunnable = null;
                executor.submit(playLoopRunnable);
            }
        };
        player.seekTo(startTime);
        // The replay fires duration ms after the seek; e.g. startTime 4000 and duration 8000 loop
        // the preview over 4 s to 12 s.
        bottomBar.postDelayed(pendingPlayRunnable, duration);
        player.start();
    }

    private ScrollView scrollView;
    private VideoThumbAdapter thumbAdapter;
    private RecyclerView thumbList;
    private ImageView leftHandle;
    private ImageView rightHandle;
    private RelativeLayout bottomBar;
    private VideoClipSlider timeline;
    private int videoLength;
    private List<Bitmap> thumbs = new ArrayList<Bitmap>();
    private int thumbCount = 0;
    private int thumbUnit;
    private int thumbWidth;
    private int thumbHeight;
    private int scrollX = 0;
    private Thread thumbThread;
    private Runnable pendingPlayRunnable;

    /**
     * One shared runnable, submitted for every replay and every refresh.
     */
    private Runnable playLoopRunnable = new Runnable() {

        @Override
        public void run() {
            playSegment();
        }
    };
    /**
     * Its single thread runs playSegment calls one at a time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs whenever a surface is created, building a fresh player; MediaPlayer.create returns
        // null on failure, which leaves the screen without a preview.
        player = MediaPlayer.create(this, Uri.parse(srcPath));
        if (player != null) {
            Logger.i(TAG,
                    "the original video duation is " + player.getDuration() + " ms");
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDisplay(surfaceHolder);
            // Playback starts only before a cut has begun; e.g. a 45 s video is previewed as a
            // 30000 ms range.
            if (progressDialog == null) {
                player.start();
                duration = Math.min(duration, 30000);
                executor.submit(playLoopRunnable);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is tied to the surface, so it is freed here and rebuilt by the next
        // surfaceCreated.
        releasePlayer();
    }

    /**
     * Synchronized with playSegment, so a release waits for a running segment start to finish and
     * later calls see a null player.
     */
    private synchronized void releasePlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the loader and joins it before the bitmaps are recycled below, so none is recycled
        // while still being written. When onCreate failed, thumbThread is null and the resulting
        // exception is caught here.
        cancelled = true;
        try {
            thumbThread.join();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();

        if (bottomBar != null) {
            // Drops any pending replay so it cannot resubmit after the player is released.
            bottomBar.removeCallbacks(pendingPlayRunnable);
        }

        releasePlayer();
        for (int i = 0; i < thumbs.size(); i++) {
            Bitmap bmp = thumbs.get(i);
            if (bmp != null) {
                bmp.recycle();
            }
        }
        // Unregisters this activity from FFMpegManager's progress reporting.
        FFMpegManager.getInstance().setmFFMpagCaller(null);
    }

    private static final String TAG = "VideoCutActivity";

    @Override
    public void handleMsg(Message msg) {
        // MSG_FINISH closes the dialog and reports success with the range length in ms;
        // MSG_PROCESS updates the dialog only while it shows and the value is under 100;
        // MSG_FAILED closes the screen and reports failure.
        switch (msg.what) {

            case VideoCutActivity.MSG_FINISH:
                progressDialog.dismiss();
                cutDone = false;
                finish();
                VideoEditServiceImpl.cutCallback.onCutSuccess(duration);
                break;

            case VideoCutActivity.MSG_PROCESS:
                int progress = msg.arg1;
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (progress < 100) {
                        progressDialog.setProgress(progress);
                        Logger.e(TAG, "视频裁切完成:" + progress + "%");
                    }
                }
                break;

            case VideoCutActivity.MSG_FAILED:
                finish();
                VideoEditServiceImpl.cutCallback.onCutFailed();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the close button, so it cancels exactly like a tap on it.
        closeButton.performClick();
    }

    /**
     * Raw touch X and handle X recorded at ACTION_DOWN; every move is given these, not the
     * previous event's position.
     */
    private float startRawX;
    private float hanleStartX;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        String tag = (String) v.getTag();
        if (tag == null)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRawX = event.getRawX();
                if (tag.equals("left")) {
                    hanleStartX = leftHandle.getX();
                } else {
                    hanleStartX = rightHandle.getX();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (tag.equals("left")) {
                    // Each move passes the down-time positions and the current raw X to the
                    // timeline, then recomputes the range at once; the preview restarts only on
                    // release.
                    timeline.moveLeftClip(startRawX, hanleStartX, event.getRawX());
                } else {
                    timeline.moveRightClip(startRawX, hanleStartX, event.getRawX());
                }
                updateTimeFromHandles();
                break;

            case MotionEvent.ACTION_UP:
                refreshPreview();
                break;
        }
        // Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming to this
        // listener.
        return true;
    }

    // Converts the handle positions into the clip start time and duration in milliseconds
    private void updateTimeFromHandles() {
        // Pixels between the handles, minus the slider width, converted at 6 s per thumbUnit; e.g.
        // 400 px apart with a 40 px slider and thumbUnit 120 gives 360 / 120 × 6 × 1000 = 18000
        // ms.
        double totalDuration = 1000.0d * ((rightHandle.getX() - leftHandle.getX() - timeline.getSlideWidth())
                * 1.0d / (thumbUnit * 1.0d) * 6.0d);
        // Below 3 s the previous start and duration are kept.
        if (totalDuration < 3 * 1000) {
            return;
        }
        int offsetX = (int) (timeline.getHorizontalMargin() - timeline.getSlideWidth());
        int absScrollX = scrollX < 0 ? 0 : scrollX;
        // Strip scroll plus the left handle position, less the horizontal margin net of the slider
        // width, gives the start in strip pixels; a negative scroll counts as zero.
        int pos = (int) (absScrollX + leftHandle.getX() - offsetX);
        Logger.e(TAG, "calculateTime:pos=  " + pos + ", duration[" + totalDuration);
        // calculate start Time
        int presentStartTime = pos * 6000 / thumbUnit;
        if (totalDuration < 3.0) {
            totalDuration = 3.0;
        }
        if (totalDuration > videoLength) {
            totalDuration = videoLength;
        }
        // A range that would run past the end is moved back to end there; e.g. length 20000, start
        // 15000 and duration 8000 give start 12000.
        if ((presentStartTime + totalDuration) > videoLength) {
            presentStartTime = (int) (videoLength - totalDuration);
        }
        this.duration = (int) totalDuration;
        updateSelectTime(duration);
        this.startTime = presentStartTime;
        Logger.w(TAG, "startTime = " + presentStartTime + ", duration = "
                + totalDuration);
    }

    private void refreshPreview() {
        // Recomputes the range and queues a replay of it on the executor.
        updateTimeFromHandles();
        executor.submit(playLoopRunnable);
        Logger.e(TAG, leftHandle.getY() + " " + thumbList.getY() + " "
                + leftHandle.getHeight() + " " + thumbList.getHeight());
    }

    private void bindButtons() {
        closeButton = (ImageView) findViewById(R.id.videoeditor_cut_iv_close);
        closeButton.setOnClickListener(this);

        finishButton = (TextView) findViewById(R.id.videoeditor_cut_tv_finish);
        finishButton.setOnClickListener(this);
    }

    // Progress callback from FFMpegManager during re-encoding
    @Override
    public void a(int arg0) {
        // Forwards the percentage in arg1 as MSG_PROCESS so handleMsg updates the dialog.
        Message msg = new Message();
        msg.what = VideoCutActivity.MSG_PROCESS;
        msg.arg1 = arg0;
        handler.sendMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Re-sends the finish when the encode succeeded but no MSG_FINISH has cleared cutDone yet.
        if (cutDone) {
            Message msg = new Message();
            msg.what = VideoCutActivity.MSG_FINISH;
            handler.sendMessage(msg);
            cutDone = false;
        }
    }

    @Override
    protected void onPause() {
        // Cancels the pending replay so the timer starts no new segment while paused; playback
        // already running is not paused here.
        bottomBar.removeCallbacks(pendingPlayRunnable);
        super.onPause();
        resumed = false;
    }

}
