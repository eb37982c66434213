/*
 * Lets the user pick one local video from a media grid, preview it, optionally trim it or record a
 * new one, and hands the result to the one-shot callback in ChooserImpl. Media comes from the
 * shared MediaManager: loadMedia starts a query, and the load listener clears the loading flag and
 * calls refreshList, which rebuilds the grid with a leading camera tile and picks a default video.
 * The selection lives in MediaManager; the selection listener copies its first entry into
 * selectedModel and starts the preview. The preview, cut and camera paths all use the
 * MediaPreviewService that onStart fetches, so none of them may run before onStart.
 */
package com.evsaria.android.m_chooser.impl.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.socialbase.mediamanager.MediaManager;
import com.ss.android.socialbase.mediamanager.MediaModel;
import com.ss.android.socialbase.permission.callback.PermissionCallback;
import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.i_chooser.MediaPreviewService;
import com.evsaria.android.i_videoeditor.IVideoCutCallback;
import com.evsaria.android.i_videoeditor.VideoCutParam;
import com.evsaria.android.m_chooser.ChooserImpl;
import com.evsaria.android.m_chooser.R;
import com.evsaria.android.m_chooser.impl.MediaAdapter;
import com.evsaria.android.m_chooser.impl.image.ChooserModelImpl;
import com.evsaria.android.m_chooser.impl.permission.PermissionHelper;
import com.evsaria.android.m_chooser.impl.media.MediaUtils;
import com.evsaria.android.shell.analytics.AnalyticsEvent;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.common.utility.Lists;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.common.utility.collection.WeakHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VideoChooserActivity extends BaseActivity implements WeakHandler.IHandler  {

    private String source;
    private String from;
    private boolean enableVideoEditor;

    /**
     * Request codes matched in onActivityResult; messageWhatCut tags the scan result that comes
     * back through handleMsg.
     */
    private final int requestCodeCamera = 1001;
    private final int requestCodeEditor = 1002;
    private final int messageWhatCut = 100;

    private GridView gridView;
    private View closeView;
    private TextView finishButton;
    private View loadingView;

    // 默认3列
    private int columnCount = 3;
    /**
     * A value of -1 in any of these layout fields makes onCreate skip that setting, and padding -1
     * becomes 0. onCreate rewrites paddingDp in place to pixels, so initData passes pixels to
     * MediaAdapter while horizontalSpacingDp is still in dp; for example, 6 dp at density 2.0
     * becomes 12.
     */
    private int horizontalSpacingDp = 6;
    private int verticalSpacingDp = 6;
    private int paddingDp = 6;
    private MediaAdapter adapter;
    /**
     * True from loadMedia until onMediaLoaded fires; refreshList does nothing while it is set, so
     * the grid is rebuilt only once the query finishes.
     */
    private boolean loadingMedia = false;
    /**
     * Query key used for every load, lookup and insert against MediaManager in this activity.
     */
    private int queryType = 4;
    /**
     * Delivers the media scan result of a camera recording to handleMsg.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * File name of the current camera recording, set in openCamera and read back in
     * onActivityResult to locate the captured file.
     */
    private String cutFileName;

    private TextView noVideoView;
    private View previewView;
    private FrameLayout videoContainer;
    private View videoCutView;
    private View titleBar;

    /**
     * Taken from ChooserImpl.initCallback in onStart; the preview, player attach and release, cut
     * and camera paths all go through it.
     */
    private MediaPreviewService chooserDepend;
    /**
     * Created once in onStart around videoCutHelper and reused on every player attach.
     */
    private VideoPlayPresenter previewController;
    private VideoControllerView videoCutHelper;

    private MediaManager mediaManager = MediaManager.getInstance();


    /**
     * refreshList adds the camera tile only while this equals 8, as it does when initialised.
     */
    private int cameraFlag = 8;
    private int selectMode = 1;

    /**
     * The video being previewed and offered for cutting; set by the selection listener or by
     * pickInitialVideo, and never reset to null in this class.
     */
    private MediaModel selectedModel;

    /**
     * The extras are read back under the same keys in onCreate; enableEditor is the first gate on
     * showing the cut button.
     */
    public static void start(Context context,String from,String source,boolean enableEditor) {
        Intent intent = new Intent(context, VideoChooserActivity.class);
        intent.putExtra("from",from);
        intent.putExtra("source",source);
        intent.putExtra("enable_video_editor",enableEditor);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chooser_activity_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.getImagePipeline().clearMemoryCaches();

        Intent intent = getIntent();
        // Without an intent, from and source stay null and the editor stays disabled.
        if (intent != null) {
            from = intent.getStringExtra("from");
            source = intent.getStringExtra("source");
            enableVideoEditor = intent.getBooleanExtra("enable_video_editor",false);
        }

        // 初始化grid view
        gridView = (GridView) findViewById(R.id.chooser_gv_video);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setClipToPadding(false);
        if (columnCount != -1) {
            gridView.setNumColumns(columnCount);
        }
        if (horizontalSpacingDp != -1) {
            gridView.setHorizontalSpacing(
                    (int) UIUtils.dip2Px(VideoChooserActivity.this, horizontalSpacingDp));
        }
        if (verticalSpacingDp != -1) {
            gridView.setVerticalSpacing(
                    (int) UIUtils.dip2Px(VideoChooserActivity.this, verticalSpacingDp));
        }
        // Padding -1 maps to 0 px; otherwise the dp value is replaced by its pixel size, which
        // initData then reuses.
        if (paddingDp == -1) {
            paddingDp = 0;
        } else {
            paddingDp = (int) UIUtils.dip2Px(this,paddingDp);
        }
        gridView.setPadding(paddingDp,0,paddingDp,0);

        // 完成按钮
        finishButton = (TextView) findViewById(R.id.chooser_tv_finish);
        finishButton.setOnClickListener(clickListener);

        // 主加载进度条
        loadingView = findViewById(R.id.loading_progress);

        // 标题栏
        titleBar = findViewById(R.id.title_bar);

        // 关闭按钮
        closeView = findViewById(R.id.chooser_iv_close);
        closeView.setOnClickListener(clickListener);

        // 无视频提示视图
        noVideoView = (TextView) findViewById(R.id.chooser_v_no_video);
        // The lower duration bound decides the empty-state text: one message when it is 0, another
        // otherwise; isDurationValid makes the same choice for its toast.
        if (com.evsaria.android.m_chooser.MediaUtils.getScanDelay() == 0) {
            noVideoView.setText(R.string.chooser_video_invalid_single);
        } else {
            noVideoView.setText(R.string.chooser_video_invalid_double);
        }

        // 视频预览视图容器
        previewView = findViewById(R.id.chooser_rl_video_preview);

        // 播放时的固定视图容器
        videoContainer = (FrameLayout) findViewById(R.id.fl_video);

        // 切割相关
        videoCutHelper = new VideoControllerView(this);
        videoCutView = videoCutHelper.getVideoCutView();
        videoCutView.setOnClickListener(clickListener);

        // This initial state follows only the intent flag; updateVideoCutVisibility later also
        // requires isSupported and a selected video.
        videoCutView.setVisibility(enableVideoEditor ? View.VISIBLE : View.GONE);

        // initData runs before onStart has set chooserDepend, so nothing it reaches may use that
        // service.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The selection is held by the MediaManager singleton, so it is cleared here so that it
        // does not outlive this chooser.
        MediaManager.getInstance().clearSelectedMedia();
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is re-attached on each resume because onStop releases it; refreshList then
        // rebuilds the grid and re-runs the default selection.
        if (chooserDepend != null) {
            chooserDepend.attachVideoPlayer(this, videoContainer, previewController);
        }
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (previewController != null) {
            // Playback pauses whenever the activity leaves the foreground.
            previewController.pausePlayback();
        }
    }

    @Override
    protected boolean isSlideBackEnabled() {
        return false;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selected-count view and the finish button both deliver the current selection;
            // close delivers an empty list.
            int i = v.getId();
            if (i == R.id.chooser_tv_selected_num
                    || i == R.id.chooser_tv_finish) {
                finishWithSelection();
            } else if (i == R.id.chooser_iv_close) {
                cancel();
                // 视频切割
            } else if (i == R.id.chooser_tv_video_cut) {
                cutVideo();
            }
        }
    };

    private void cutVideo() {
        // Does nothing without a selected video. The destination is a new UUID-named file, so
        // repeated cuts do not write to the same path.
        if (selectedModel != null) {

            AnalyticsEvent.EventBuilder.newBuilder("cut_click")
                    .setEventBelong("cell_take")
                    .setEventType("click")
                    .setEventPage("video_select")
                    .setEventModule("video")
                    .setEnterFrom(from)
                    .setSource(source)
                    .send();

            final String cutPath = buildCutFilePath();
            VideoCutParam param = new VideoCutParam.Builder()
                    .setSrcPath(selectedModel.getFilePath())
                    .setDestPath(cutPath)
                    .setEnterFrom(from)
                    .setSource(source)
                    .build();
            // On success the chooser closes and the callback gets one new model: id 0, type 1, the
            // cut file path, the width and height of selectedModel as it stands when the callback
            // runs, and the duration reported by the cut. On failure the chooser stays open.
            chooserDepend.cutVideo(this,param, new IVideoCutCallback() {
                @Override
                public void onCutSuccess(long duration) {
                    finish();
                    MediaModel newModel = new MediaModel(0L);
                    newModel.setType(1);
                    newModel.setFilePath(cutPath);
                    newModel.setWidth(selectedModel.getWidth());
                    newModel.setHeight(selectedModel.getHeight());
                    newModel.setDuration(duration);

                    List<MediaModel> result = new ArrayList<>();
                    result.add(newModel);
                    returnResult(ChooserModelImpl.wrapper(result));
                }

                @Override
                public void onCutFailed() {

                }
            });
        }
    }

    /**
     * Clears the shared selection before closing, and the caller receives an empty list.
     */
    private void cancel() {
        mediaManager.clearSelectedMedia();
        finish();
        returnResult(new ArrayList<IChooserModel>());
    }

    /**
     * Delivers the MediaManager selection as it stands, wrapped by ChooserModelImpl.
     */
    private void finishWithSelection() {
        finish();
        returnResult(ChooserModelImpl.wrapper(MediaManager.getInstance().getSelectedMedia()));
    }

    /**
     * The callback is one-shot: it is nulled after the first delivery, so any later finish path
     * delivers nothing.
     */
    private void returnResult(List<IChooserModel> result) {
        if(ChooserImpl.selectCallback!=null){
            ChooserImpl.selectCallback.onChooseResult(result);
            ChooserImpl.selectCallback = null;
        }
    }

    /**
     * Calls MediaManager.init when the field initialiser got null from getInstance. With storage
     * permission, a load starts only if the cached list for queryType is empty, and refreshList in
     * onResume shows the cached list otherwise. Without it, loading waits for the permission
     * callback.
     */
    private void initData() {
        if (mediaManager == null) {
            // 初始化mediaManager
            MediaManager.init(getApplicationContext());
            mediaManager = MediaManager.getInstance();
        }
        adapter = new MediaAdapter(this, 0,
                selectMode, columnCount, horizontalSpacingDp,paddingDp);
        adapter.setDurationRange(com.evsaria.android.m_chooser.MediaUtils.getScanDelay(),com.evsaria.android.m_chooser.MediaUtils.getMaxAge());
        gridView.setAdapter(adapter);
        if (PermissionHelper.hasStoragePermission(this)) {
            if (Lists.isEmpty(mediaManager.getMediaList(queryType))) {
                loadMedia();
            }
        } else {
            PermissionHelper.requestPermissions(this, new PermissionCallback() {
                @Override
                public void onGranted(String... permissions) {
                    loadMedia();
                }

                @Override
                public void onDenied(String... permissions) {
                    // A denial of some requested permission still loads media when storage access
                    // is already held.
                    if (PermissionHelper.hasStoragePermission(VideoChooserActivity.this)) {
                        loadMedia();
                    }
                }
            });
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A model with id -1 is the camera tile. Tapping it requests permissions, then opens
            // the camera and also loads media if the list is still empty. Any other tile goes
            // through selectModel.
            final MediaModel model = adapter.getMedia(position);
            if (model.getId() == -1) {
                PermissionHelper.requestPermissions(VideoChooserActivity.this,
                        new PermissionCallback() {
                            @Override
                            public void onGranted(String... permissions) {
                                openCamera();
                                if (Lists.isEmpty(mediaManager.getMediaList(queryType))) {
                                    loadMedia();
                                }
                            }

                            @Override
                            public void onDenied(String... permissions) {
                            }
                        });
            } else {
                selectModel(model);
            }
        }
    };

    private void loadMedia() {
        // The flag and the spinner are undone in onMediaLoaded.
        loadingMedia = true;
        loadingView.setVisibility(View.VISIBLE);
        mediaManager.loadMedia(queryType, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each registration here is undone in onStop, so the listeners are active only between
        // start and stop.
        adapter.register();
        mediaManager.addMediaLoadListener(mediaChangeListener);
        mediaManager.addMediaChangeListener(mediaListener);
        mediaManager.addSelectionListener(mediaCallback);
        // A missing initCallback fails here, before onResume and the other paths can use
        // chooserDepend.
        chooserDepend = ChooserImpl.initCallback;
        if (chooserDepend == null) {
            throw new RuntimeException("chooser depend not set!");
        }
        if (previewController == null) {
            previewController = new VideoPlayPresenter(videoCutHelper);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.unregister();
        mediaManager.removeMediaLoadListener(mediaChangeListener);
        mediaManager.removeMediaChangeListener(mediaListener);
        mediaManager.removeSelectionListener(mediaCallback);
        chooserDepend.releasePlayer(this);
    }


    private void openCamera() {
        // The name is the current time in ms plus .mp4, placed in the subdirectory of getTempPath
        // and looked up there again in onActivityResult. An empty cache path throws. The recording
        // limit is getMaxAge passed through toSeconds.
        cutFileName = System.currentTimeMillis() + ".mp4";
        String tempDir = chooserDepend.getCachePath();
        if(TextUtils.isEmpty(tempDir)){
            throw new RuntimeException("not set file provider auth!");
        }
        MediaUtils.startVideoCapture(
                this,
                null,
                requestCodeCamera,
                MediaUtils.getSubDir(chooserDepend.getTempPath()),
                cutFileName,
                (int) MediaUtils.toSeconds(com.evsaria.android.m_chooser.MediaUtils.getMaxAge()),
                tempDir);
    }

    private MediaManager.MediaChangeListener mediaListener = new MediaManager.MediaChangeListener() {
        @Override
        public void onMediaChanged(int event) {
            refreshList();
        }
    };

    private MediaManager.MediaLoadListener mediaChangeListener = new MediaManager.MediaLoadListener() {
        @Override
        public void onMediaLoaded(boolean success, List<MediaModel> mediaList) {
            // The flag is cleared before the view check, so a later refresh is not blocked even
            // when this result is dropped. A failed load hides the spinner but leaves the grid as
            // it was.
            loadingMedia = false;
            if (!isViewValid()) {
                return;
            }
            loadingView.setVisibility(View.INVISIBLE);
            if (success) {
                refreshList();
            }

        }
    };

    private MediaManager.SelectionListener mediaCallback = new MediaManager.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            // Only the first selected entry is used; an empty selection leaves selectedModel and
            // the preview unchanged.
            List<MediaModel> selectedModels = MediaManager.getInstance().getSelectedMedia();
            if (!Lists.isEmpty(selectedModels)) {
                selectedModel = selectedModels.get(0);
                showPreview();
            }
        }
    };

    private void selectModel(MediaModel model) {
        // An out-of-range video only gets a toast and leaves the selection alone; a valid one
        // becomes the sole shared selection.
        if (isDurationValid(model)) {
            MediaManager.getInstance().clearSelectedMedia();
            MediaManager.getInstance().selectMedia(model);
            if (selectedModel != null) {
                chooserDepend.init(this);
            }
        }
    }

    private boolean isDurationValid(MediaModel mediaModel){
        // The toSeconds result is multiplied by 1000 and then compared with the bounds. For
        // example, 12 gives 12000, which passes with bounds 3000 and 60000 but fails with an upper
        // bound of 10000.
        long seconds = MediaUtils.toSeconds(mediaModel.getDuration()) * 1000;
        if(seconds < com.evsaria.android.m_chooser.MediaUtils.getScanDelay() || seconds > com.evsaria.android.m_chooser.MediaUtils.getMaxAge()){
            if (com.evsaria.android.m_chooser.MediaUtils.getScanDelay() == 0) {
                ToastUtils.showResourceDefault(this, R.string.chooser_video_invalid_single);
            } else {
                ToastUtils.showResourceDefault(this, R.string.chooser_video_invalid_double);
            }
            return false;
        }else{
            return true;
        }
    }

    private void showPreview() {
        // The finish button is enabled only when a video is selected. Playback is deferred 100 ms
        // and then rebuilt in order: release, attach, size, play. previewView's measured size is
        // read only when the runnable runs.
        if (!isViewValid()) {
            return;
        }
        finishButton.setEnabled(selectedModel != null);
        if (selectedModel != null) {
            finishButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chooserDepend.releasePlayer(VideoChooserActivity.this);
                    chooserDepend.attachVideoPlayer(VideoChooserActivity.this, videoContainer,previewController);

                    // Both arrays are read as width at index 0 and height at index 1; computeSize
                    // fits the video's own size into the preview's measured size.
                    int[] dimen = MediaUtils.getVideoSize(selectedModel.getFilePath());
                    int[] result = MediaUtils.computeSize(
                            dimen[0],dimen[1],
                            previewView.getMeasuredWidth(),
                            previewView.getMeasuredHeight());
                    chooserDepend.playVideoInView(
                            VideoChooserActivity.this,
                            previewView,
                            result[0],result[1],selectedModel.getFilePath(), previewController);
                }
            }, 100);
        }
        noVideoView.setVisibility(selectedModel != null ? View.GONE : View.VISIBLE);
        updateVideoCutVisibility();
    }

    @Override
    protected int getStatusBarMode() {
        return 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored entirely, and super is not called for them. A camera
        // result is found by rebuilding the path that openCamera used. If that file exists, it is
        // scanned with the WeakHandler so that the model comes back through handleMsg.
        if (resultCode != RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == requestCodeCamera) {
                String file = MediaUtils.getSubDir(chooserDepend.getTempPath()) + cutFileName;
                if (!StringUtils.isEmpty(file)) {
                    File f = new File(file);
                    if (f.exists()) {
                        com.evsaria.android.m_chooser.MediaUtils.scanMedia(this, null, file, handler, messageWhatCut,
                                1, true);
                    }
                }
            } else if (requestCode == requestCodeEditor) {
                // An editor result delivers the current selection.
                finishWithSelection();
            }
        }
    }

    private void refreshList() {
        // While a load is running the grid is left as it is, and onMediaLoaded calls back in here.
        // A new list is built so the camera tile can sit at index 0 without changing
        // MediaManager's list.
        if (!loadingMedia) {
            List<MediaModel> result = new ArrayList<>();
            List<MediaModel> medias = mediaManager.getMediaList(queryType);
            if (8 == cameraFlag) {
                result.add(MediaModel.buildCameraModel(1));
            }
            result.addAll(medias);
            pickInitialVideo(result);
            adapter.setMedia(result);
        }
    }

    /**
     * Keeps an existing selection if its path names an existing regular file, and shows its
     * preview. Otherwise it picks the first entry that is not id -1, has type 1, points to an
     * existing file and has a duration within the bounds, and makes it the sole shared selection;
     * if no entry qualifies, selectedModel keeps its value. With bounds 3000..60000, a video whose
     * toSeconds is 2 (2000) is skipped and one at 20 (20000) is picked.
     */
    private void pickInitialVideo(List<MediaModel> medias) {
        boolean valid = false;
        if (selectedModel != null) {
            valid = true;
        }
        if(valid) {
            String path = selectedModel.getFilePath();
            if(TextUtils.isEmpty(path)){
                valid = false;
            } else {
                File file = new File(path);
                if (!file.exists() || !file.isFile()) {
                    valid = false;
                }
            }
        }
        if (!valid) {
            for(MediaModel model : medias){
                if(model.getId() == -1 || model.getType() != 1){
                    continue;
                }
                String path = model.getFilePath();
                if(TextUtils.isEmpty(path)){
                    continue;
                }
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    long seconds = MediaUtils.toSeconds(model.getDuration()) * 1000;
                    if(seconds < com.evsaria.android.m_chooser.MediaUtils.getScanDelay() || seconds > com.evsaria.android.m_chooser.MediaUtils.getMaxAge()){
                        continue;
                    }
                    selectedModel = model;
                    MediaManager.getInstance().clearSelectedMedia();
                    MediaManager.getInstance().selectMedia(selectedModel);
                    break;
                }
            }
        } else {
            showPreview();
        }

        // The empty state, finish button and cut button are refreshed from selectedModel in both
        // branches.
        noVideoView.setVisibility(selectedModel == null ? View.VISIBLE : View.GONE);
        finishButton.setEnabled(selectedModel != null);
        updateVideoCutVisibility();
    }

    private void updateVideoCutVisibility(){
        // Shown only when the service supports editing, the intent enabled it and a video is
        // selected.
        videoCutView.setVisibility(chooserDepend.isSupported() && enableVideoEditor && selectedModel != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void handleMsg(Message msg) {
        // Only the camera scan message is handled. The scanned model is inserted at the front of
        // the queryType list. If its duration is in range, it becomes the sole selection and the
        // chooser finishes with it; otherwise isDurationValid shows the toast and the chooser
        // stays open.
        if (msg.what == messageWhatCut) {
            MediaManager.getInstance().notifyMediaScanned();
            Object o = msg.obj;
            if (o instanceof MediaModel) {
                MediaModel mediaModel = (MediaModel) o;
                mediaManager.addMedia(0, queryType, mediaModel);
                if(isDurationValid(mediaModel)){
                    MediaManager.getInstance().clearSelectedMedia();
                    mediaManager.selectMedia(mediaModel);
                    finishWithSelection();
                }
            }

        }
    }

    /**
     * The directory and the UUID name are joined without inserting a separator.
     */
    public String buildCutFilePath() {
        return MediaUtils.getEditCacheDir(this) + UUID.randomUUID()+".mp4";
    }
}
