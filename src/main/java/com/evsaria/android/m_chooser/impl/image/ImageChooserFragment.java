/*
 * Lets the user browse device images in a grid grouped by directory, either picking one at once or
 * multi-selecting through a preview screen, with an optional camera entry. onCreateView reads the
 * arguments and wires up the views. onActivityCreated takes the dependency from
 * ChooserImpl.initCallback, builds the MediaAdapter and starts loading once storage permission is
 * present. Between onStart and onStop, the shared MediaManager's load, change and selection events
 * drive refreshMediaList and updateSelectedState. Selection state lives in MediaManager. Results
 * go both to the Activity result and to ChooserImpl.selectCallback, and camera shots return
 * through onActivityResult, MediaUtils.scanMedia and handleMsg.
 */
package com.evsaria.android.m_chooser.impl.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.socialbase.mediamanager.MediaManager;
import com.ss.android.socialbase.mediamanager.MediaModel;
import com.ss.android.socialbase.permission.callback.PermissionCallback;
import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.i_chooser.MediaPreviewService;
import com.evsaria.android.m_chooser.ChooserImpl;
import com.evsaria.android.m_chooser.MediaUtils;
import com.evsaria.android.m_chooser.R;
import com.evsaria.android.m_chooser.impl.MediaAdapter;
import com.evsaria.android.m_chooser.impl.directory.DirectoryDialog;
import com.evsaria.android.m_chooser.impl.directory.MediaDirectory;
import com.evsaria.android.m_chooser.impl.directory.MediaDirectoryGrouper;
import com.evsaria.android.m_chooser.impl.permission.PermissionHelper;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.common.utility.Lists;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.ies.uikit.base.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageChooserFragment extends BaseFragment implements WeakHandler.IHandler {

    private int selectMode; // 选择模式（0-直接选择图片并返回；1-可多选并进行预览）
    /**
     * When true, a finished selection leaves the activity open and keeps the static select
     * callback for later results. cancel() still finishes either way.
     */
    private boolean canBack;
    private final int cameraRequestCode = 1001;
    private final int previewRequestCode = 1002;
    /**
     * Passed to MediaUtils.scanMedia when a camera shot is scanned.
     */
    private final int thumbnailSize = 100;
    // depend
    private MediaPreviewService chooserDepend;
    /**
     * Used by refreshMediaList as the display name of the all-media directory.
     */
    private int titleResId = R.string.media_image_chooser;
    /**
     * Here and in the three fields below, -1 means leave the grid's default. onCreateView converts
     * horizontalPadding in place from dp to pixels, so later readers such as the MediaAdapter
     * constructor receive pixels.
     */
    private int columnCount = 3;
    private int horizontalSpacing = 6;
    private int verticalSpacing = 6;
    private int horizontalPadding = 6;
    /**
     * Replaced in onCreateView by MediaUtils.toMediaKind(chooserType).
     */
    private int mediaListId = MediaManager.getDefaultListId();
    private GridView imageGrid;
    private TextView selectedNumView;
    private TextView finishView;
    private DirectoryDialog directoryDialog;
    private MediaDirectory currentDirectory;
    private TextView titleView;
    private ImageView expandMoreView;
    private View cancelView;
    private View loadingView;
    private MediaAdapter adapter;
    private View dimView;
    /**
     * Messages sent to this handler arrive in handleMsg, which is how camera scan results come
     * back.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Taken when the fragment is constructed. initData re-initialises MediaManager only if this
     * field is null.
     */
    private MediaManager mediaManager = MediaManager.getInstance();
    private int chooserType = 0;
    private String cameraFileName;
    /**
     * This default only applies without arguments. With arguments present, a missing key gives 1.
     */
    private int maxSelectCount = 9;
    private View titleBar;
    private View titleWrapper;
    /**
     * Swaps the grid and MediaManager's current list to the chosen directory, then shortens the
     * title. For example, a 14-character name shows its first 10 characters followed by "...".
     */
    private final DirectoryDialog.OnDirectorySelectedListener directoryListener = new DirectoryDialog.OnDirectorySelectedListener() {
        @Override
        public void onDirectorySelected(MediaDirectory directory) {
            currentDirectory = directory;
            if (adapter != null) {
                adapter.setMedia(currentDirectory.getMediaList());
            }

            MediaManager.getInstance().setCurrentMediaList(currentDirectory.getMediaList());
            String text = currentDirectory.getName();
            if (text.length() > 10) {
                text = text.substring(0, 10) + "...";
            }
            titleView.setText(text);
        }
    };

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the field defaults stay, which leaves selectMode 0 because the
        // argument default of 1 is never read.
        Bundle arguments = getArguments();
        if (arguments != null) {
            chooserType = arguments.getInt("media_chooser_type", 0);
            maxSelectCount = arguments.getInt("media_max_select_count", 1);
            selectMode = arguments.getInt("select_mode", 1);
            canBack = arguments.getBoolean("select_can_back");
        }
        View root = inflater.inflate(R.layout.chooser_fragment_image, null);
        imageGrid = root.findViewById(R.id.chooser_gv_image);
        imageGrid.setOnItemClickListener(itemClickListener);
        imageGrid.setClipToPadding(false);//解决第一条显示不全
        if (columnCount != -1) imageGrid.setNumColumns(columnCount);
        if (horizontalSpacing != -1)
            imageGrid.setHorizontalSpacing((int) UIUtils.dip2Px(getActivity(), horizontalSpacing));
        if (verticalSpacing != -1)
            imageGrid.setVerticalSpacing((int) UIUtils.dip2Px(getActivity(), verticalSpacing));
        horizontalPadding = (horizontalPadding == -1) ? 0 : (int) UIUtils.dip2Px(getActivity(), horizontalPadding);
        imageGrid.setPadding(horizontalPadding, 0, horizontalPadding, 0);

        selectedNumView = root.findViewById(R.id.chooser_tv_selected_num);
        selectedNumView.setVisibility(1 == selectMode ? View.VISIBLE : View.GONE);
        finishView = root.findViewById(R.id.chooser_tv_finish);
        finishView.setOnClickListener(clickListener);
        selectedNumView.setOnClickListener(clickListener);

        mediaListId = MediaUtils.toMediaKind(chooserType);
        loadingView = root.findViewById(R.id.loading_progress);
        titleBar = root.findViewById(R.id.title_bar);
        titleWrapper = root.findViewById(R.id.chooser_v_title_wrapper);
        titleView = root.findViewById(R.id.title_view);
        titleView.setText(R.string.media_image_chooser);
        expandMoreView = root.findViewById(R.id.chooser_v_expand_more);
        // post defers this until after layout, so the measured height and Y position are real. By
        // then directoryDialog has been assigned further down, so the dialog opens just below the
        // title bar.
        titleBar.post(new Runnable() {
            @Override
            public void run() {
                int yOffset = (int) (titleBar.getMeasuredHeight() + titleBar.getY());
                directoryDialog.setOffsetY(yOffset);
            }
        });
        cancelView = root.findViewById(R.id.chooser_tv_cancel);
        cancelView.setOnClickListener(clickListener);
        titleWrapper.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        expandMoreView.setOnClickListener(clickListener);
        dimView = root.findViewById(R.id.chooser_image_dim);
        directoryDialog = new DirectoryDialog(getContext(), directoryListener);
        directoryDialog.setCanceledOnTouchOutside(true);
        // Resets the dim overlay and arrow for every dismissal, including touches outside the
        // dialog that bypass toggleDirectory.
        directoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dimView.setVisibility(View.GONE);
                expandMoreView.setImageResource(R.drawable.chooser_down_arrow_icon);
            }
        });
        return root;
    }

    private void toggleDirectory() {
        if (directoryDialog != null) {
            if (directoryDialog.isShowing()) {
                directoryDialog.dismiss();
                dimView.setVisibility(View.GONE);
                expandMoreView.setImageResource(R.drawable.chooser_down_arrow_icon);
            } else {
                directoryDialog.show();
                dimView.setVisibility(View.VISIBLE);
                expandMoreView.setImageResource(R.drawable.chooser_up_arrow_icon);
            }
        }
    }

    /**
     * Clears the shared selection first so that nothing leaks into the next session. The empty
     * result is delivered only when an activity is still attached.
     */
    private void cancel() {
        mediaManager.clearSelected();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            deliverResult(new ArrayList<IChooserModel>());
        }
    }

    /**
     * With canBack false, the static callback is cleared after one delivery, so later calls
     * deliver nothing.
     */
    private void deliverResult(List<IChooserModel> models) {
        if (ChooserImpl.selectCallback != null) {
            ChooserImpl.selectCallback.onChooseResult(models);
            if (!canBack) {
                ChooserImpl.selectCallback = null;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first, because updateSelectedState returns early while adapter is
        // null.
        initData();
        updateSelectedState();
    }

    private void initData() {
        // The dependency must be set on ChooserImpl before this fragment runs; otherwise it
        // throws.
        chooserDepend = ChooserImpl.initCallback;
        if (chooserDepend == null) {
            throw new RuntimeException("Chooser depend not set!");
        }
        if (mediaManager == null && getActivity() != null) {
            MediaManager.init(getActivity().getApplicationContext());
            mediaManager = MediaManager.getInstance();
        }
        adapter = new MediaAdapter(getActivity(), selectMode, maxSelectCount, columnCount, horizontalSpacing, horizontalPadding);
        imageGrid.setAdapter(adapter);

        // With permission already granted, loading happens only when MediaManager holds no list
        // for this kind. The denied branch re-checks permission and still loads if it turns out to
        // be granted.
        if (PermissionHelper.hasStoragePermission(getContext())) {
            if (com.evsaria.common.utility.Lists.isEmpty(mediaManager.getMediaList(mediaListId))) {
                loadMedia();
            }
        } else {
            PermissionHelper.requestPermissions(getActivity(), new PermissionCallback() {
                @Override
                public void onGranted(String... permissions) {
                    loadMedia();
                }

                @Override
                public void onDenied(String... permissions) {
                    if (PermissionHelper.hasStoragePermission(getContext())) {
                        loadMedia();
                    }
                }
            });
        }
    }

    private void loadMedia() {
        // The loading indicator is hidden again in mediaLoadListener once the load reports back.
        loadingView.setVisibility(View.VISIBLE);
        mediaManager.loadMedia(mediaListId, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners live only between onStart and onStop, so a stopped fragment gets no callbacks.
        // The adapter already exists here because onActivityCreated runs before onStart.
        adapter.register();
        mediaManager.addSelectionListener(selectionListener);
        mediaManager.addLoadListener(mediaLoadListener);
        mediaManager.addChangeListener(mediaChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on resume picks up selection and list changes made while another screen, such
        // as the preview, was in front.
        refreshMediaList();
        updateSelectedState();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.unregister();
        mediaManager.removeSelectionListener(selectionListener);
        mediaManager.removeLoadListener(mediaLoadListener);
        mediaManager.removeChangeListener(mediaChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (directoryDialog != null && directoryDialog.isShowing()) {
            directoryDialog.dismiss();
        }
    }

    private void openCamera() {
        if (getActivity() != null) {
            // The limit is checked before asking for permission. For example, with maxSelectCount
            // 9 and 9 already selected, a toast is shown and the camera does not open.
            if (mediaManager.getSelectedCount() >= maxSelectCount) {
                String tip = getActivity().getString(R.string.chooser_select_limit_error, maxSelectCount);
                ToastUtils.showText(getActivity(), tip);
                return;
            }
            PermissionHelper.requestPermissions(getActivity(), new PermissionCallback() {
                @Override
                public void onGranted(String... permissions) {
                    takePhoto();
                    if (Lists.isEmpty(mediaManager.getMediaList(mediaListId))) {
                        loadMedia();
                    }
                }

                @Override
                public void onDenied(String... permissions) {
                }
            });
        }
    }

    private void takePhoto() {
        if (4 == chooserType || 5 == chooserType) {
            // The timestamp-based name is kept in a field because onActivityResult rebuilds the
            // output path from it.
            cameraFileName = System.currentTimeMillis() + ".jpg";
            com.evsaria.android.m_chooser.impl.media.MediaUtils.startImageCapture(getActivity(), this, cameraRequestCode,
                    com.evsaria.android.m_chooser.impl.media.MediaUtils.getSubDir(chooserDepend.getTempPath()), cameraFileName,
                    chooserDepend.getCachePath());
        }
    }

    private void openPreview(int position) {
        // When a camera item occupies grid slot 0, grid positions are shifted by one, so grid
        // position 3 opens preview index 2.
        boolean hasCameraItem = MediaUtils.hasCameraItem(chooserType);
        ImagePreviewChooserActivity.start(getActivity(), this, previewRequestCode,
                hasCameraItem ? position - 1 : position, maxSelectCount);
    }

    /**
     * Replaces any selection with this single model and builds a MediaStore content URI from its
     * id for the result intent.
     */
    private void selectMedia(MediaModel model) {
        MediaManager.getInstance().clearSelected();
        MediaManager.getInstance().addSelected(model);
        Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, model.getId());
        finishWithMedia(null, 1, model.getFilePath(), model.getType(),
                contentUri, model.getWidth(), model.getHeight());
    }

    private void updateSelectedState() {
        // Events can arrive before the view or adapter exist, or after the view is gone, so this
        // returns without touching views.
        if (!isViewValid() || adapter == null) {
            return;
        }
        int selectedCount = mediaManager.getSelectedCount();
        finishView.setSelected(selectedCount > 0);
        finishView.setEnabled(selectedCount > 0);
        finishView.setTypeface(null, selectedCount > 0 ? Typeface.BOLD : Typeface.NORMAL);
        boolean selectedNumVisible = 1 == selectMode && selectedCount > 0;
        selectedNumView.setVisibility(selectedNumVisible ? View.VISIBLE : View.INVISIBLE);
        selectedNumView.setText(selectedCount > 0 ? String.valueOf(mediaManager.getSelectedCount()) : "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns before even calling super, so neither the camera nor the
        // preview path runs.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == cameraRequestCode) {
            // Rebuilt from the same temp subdirectory and file name used in takePhoto. If the
            // camera wrote no file, nothing further happens.
            String cameraFilePath = com.evsaria.android.m_chooser.impl.media.MediaUtils.getSubDir(chooserDepend.getTempPath()) + cameraFileName;
            if (StringUtils.isEmpty(cameraFilePath) || !new File(cameraFilePath).exists()) {
                return;
            }
            // The handler passed here carries the scan result back to handleMsg on this fragment.
            MediaUtils.scanMedia(getActivity(), null, cameraFilePath, handler, thumbnailSize, 0, true);
        } else if (requestCode == previewRequestCode) { // 在 ImagePreviewChooser 选择完媒体后，return 到此处
            //模拟在该相册点击确定按钮
            finishWithResult(null);
        }
    }

    /**
     * Sets RESULT_OK with the given data and then delivers every model currently selected in
     * MediaManager, whether or not the activity is finished.
     */
    private void finishWithResult(Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, data);
            if (!canBack) {
                activity.finish();
            }

            deliverResult(ChooserModelImpl.wrapper(MediaManager.getInstance().getSelectedMedias()));
        }
    }

    /**
     * The given bundle's extras are added first, so the explicit media_* extras below override any
     * keys with the same name.
     */
    private void finishWithMedia(Bundle data, int source, String mediaPath, int mediaType,
                                 Uri mediaUri, int width, int height) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            if (data != null) {
                intent.putExtras(data);
            }
            intent.setData(mediaUri);
            intent.putExtra("media_source", source);
            intent.putExtra("media_path", mediaPath);
            intent.putExtra("media_type", mediaType);
            intent.putExtra("media_width", width);
            intent.putExtra("media_height", height);
            finishWithResult(intent);
        }
    }

    private void refreshMediaList() {
        // For chooser types 4 and 5, the camera model is placed ahead of the loaded media, so it
        // goes through grouping with them.
        List<MediaModel> mediaList = new ArrayList<>();
        List<MediaModel> result = mediaManager.getMediaList(mediaListId);
        // 这两种类型在列表首位加入拍照入口
        if (4 == chooserType || 5 == chooserType) {
            mediaList.add(MediaModel.buildCameraModel(0));
        }
        mediaList.addAll(result);
        MediaDirectoryGrouper grouper = new MediaDirectoryGrouper(mediaList);
        grouper.group();
        List<MediaDirectory> directoryList = grouper.getDirectories();
        if (directoryList != null && directoryList.size() > 0) {
            // The first directory is treated as the all-media group and renamed only if it reports
            // isAllMedia().
            MediaDirectory allMedia = directoryList.get(0);
            if (allMedia.isAllMedia()) {
                allMedia.setName(getString(titleResId));
            }
            if (currentDirectory == null) {
                currentDirectory = allMedia;
            }
            // Grouping builds new directory objects on every refresh, so the previous choice is
            // matched by name. If no name matches, the old object stays current.
            String lastSelected = currentDirectory.getName();
            for (MediaDirectory directory : directoryList) {
                if (TextUtils.equals(lastSelected, directory.getName())) {
                    currentDirectory = directory;
                    break;
                }
            }
            titleView.setEnabled(true);
            expandMoreView.setVisibility(View.VISIBLE);
            directoryDialog.setDirectories(directoryList, currentDirectory);
            if (currentDirectory != null) {
                MediaManager.getInstance().setCurrentMediaList(currentDirectory.getMediaList());
                adapter.setMedia(currentDirectory.getMediaList());
            }
        } else {
            titleView.setEnabled(false);
            expandMoreView.setVisibility(View.GONE);
            adapter.setMedia(mediaList);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Only messages whose what is 100 and which carry a MediaModel change state. The model is
        // inserted at the front of the list and selected.
        if (msg.what == 100) {
            MediaManager.getInstance().refresh();
            if (msg.obj instanceof MediaModel) {
                MediaModel model = (MediaModel) msg.obj;
                mediaManager.addMedia(0, mediaListId, model);
                // In single mode, the old selection is cleared so that only the new photo is
                // selected before selectMedia finishes with it. In multi mode, the photo joins the
                // existing selection and finishWithResult delivers them all.
                if (selectMode == 0) {
                    MediaManager.getInstance().clearSelected();
                }
                mediaManager.addSelected(model);
                if (selectMode == 0) {
                    selectMedia(model);
                } else {
                    finishWithResult(null);
                }
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            // The count badge and the finish button both finish with the current selection.
            if (i == R.id.chooser_tv_selected_num || i == R.id.chooser_tv_finish) {
                finishWithResult(null);
            } else if (i == R.id.chooser_tv_cancel) {
                cancel();
            } else if (i == R.id.title_view || i == R.id.chooser_v_expand_more || i == R.id.chooser_v_title_wrapper) {
                toggleDirectory();
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            MediaModel model = adapter.getMedia(position);
            // An id of -1 starts the camera flow instead of selection or preview.
            if (model.getId() == -1) {
                openCamera();
                return;
            }
            if (selectMode == 0) {
                selectMedia(model);
            } else {
                // The raw grid position is passed on, and openPreview removes the camera offset.
                openPreview(position);
            }
        }
    };
    private MediaManager.MediaChangeListener mediaChangeListener = new MediaManager.MediaChangeListener() {
        @Override
        public void onMediaChanged(int position) {
            refreshMediaList();
        }
    };
    private MediaManager.SelectionListener selectionListener = new MediaManager.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            updateSelectedState();
        }
    };
    private MediaManager.MediaLoadListener mediaLoadListener = new MediaManager.MediaLoadListener() {
        @Override
        public void onMediaLoaded(boolean isLocalMedia, List<MediaModel> list) {
            // Loads that finish after the view is gone are ignored, and only local loads rebuild
            // the list.
            if (isViewValid()) {
                loadingView.setVisibility(View.INVISIBLE);
                if (isLocalMedia) {
                    refreshMediaList();
                }
            }
        }
    };
}
