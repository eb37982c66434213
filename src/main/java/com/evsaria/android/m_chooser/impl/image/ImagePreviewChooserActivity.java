/*
 * Pages through the media list held by MediaManager and lets the user toggle selection of the
 * shown item, then finish with or without a result. Selection state lives in the shared
 * MediaManager, not in this activity. The selected-wrapper click toggles it through MediaSelector.
 * The page-change listener, and a SelectionListener registered between onStart and onStop, both
 * call updateSelection to redraw the header from MediaManager. The result is only RESULT_OK or
 * RESULT_CANCELED with no data, so the caller reads the chosen items from MediaManager.
 */
package com.evsaria.android.m_chooser.impl.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.socialbase.mediamanager.MediaManager;
import com.ss.android.socialbase.mediamanager.MediaModel;
import com.evsaria.android.m_chooser.R;
import com.evsaria.android.m_chooser.impl.MediaSelector;
import com.evsaria.android.uikit.base.ActivityTransition;
import com.evsaria.ies.uikit.base.AbsActivity;
import com.evsaria.ies.uikit.viewpager.SSViewPager;

import java.util.List;

public class ImagePreviewChooserActivity extends AbsActivity {
    /**
     * With a fragment, the result goes to that fragment's onActivityResult; otherwise it goes to
     * the activity. A null activity does nothing.
     */
    public static void start(Activity context, Fragment fragment, int requestCode, int index, int maxSelectCount) {
        if (context != null) {
            Intent intent = new Intent(context, ImagePreviewChooserActivity.class);
            intent.putExtra("entry_index", index);
            intent.putExtra("media_max_select_count", maxSelectCount);
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                context.startActivityForResult(intent, requestCode);
            }
        }
    }

    private SSViewPager viewPager;

    //header
    private View titleBar;
    private ImageView selectedIndicator;
    private View selectedWrapper;
    private View backButton;
    private TextView finishButton;
    private TextView selectedCountView;
    private ImageChooserAdapter adapter;
    private List<MediaModel> mediaList;
    private int entryIndex;
    private int maxSelectCount;

    private MediaManager mediaManager = MediaManager.getInstance();
    /**
     * The adapter index of the visible page. It stays 0 until the pager reports a selection, and
     * every click handler reads it.
     */
    private int currentPosition = 0;
    // 监听按钮的点击
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.chooser_iv_back) {
                // The back icon ends with RESULT_CANCELED.
                finishCancelled();
            } else if (id == R.id.chooser_tv_finish || id == R.id.chooser_tv_selected_num) {
                // 如果没有已选择数据，完成操作需要单独处理一下
                if (MediaManager.getInstance().getSelectedCount() == 0) {
                    MediaModel model = ((ChooserModelImpl) adapter.getModel(currentPosition)).model;
                    MediaManager.getInstance().select(model);
                }
                finishWithResult();
            } else if (id == R.id.chooser_v_media_selected_wrapper) {
                // Toggles within maxSelectCount. The header refreshes through mediaListener, not
                // here.
                MediaModel model = ((ChooserModelImpl) adapter.getModel(currentPosition)).model;
                MediaSelector.toggleSelection(ImagePreviewChooserActivity.this, model, maxSelectCount);
            }
        }
    };

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stored before updateSelection, which reads it.
            currentPosition = position;
            updateSelection();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private MediaManager.SelectionListener mediaListener = new MediaManager.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            // Skips redraws once the views are no longer valid.
            if (!isViewValid()) {
                return;
            }

            updateSelection();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityTransition.applyEnterAnimation(this, 0);

        setContentView(R.layout.chooser_activity_local_image_preview);

        viewPager = (SSViewPager) findViewById(R.id.chooser_vp_local_image);
        titleBar = findViewById(R.id.chooser_rl_title_bar);
        backButton = findViewById(R.id.chooser_iv_back);
        finishButton = (TextView) findViewById(R.id.chooser_tv_finish);
        selectedCountView = (TextView) findViewById(R.id.chooser_tv_selected_num);
        selectedIndicator = (ImageView) findViewById(R.id.chooser_iv_media_selected_indicator);
        selectedWrapper = findViewById(R.id.chooser_v_media_selected_wrapper);

        viewPager.setOnPageChangeListener(pageListener);

        backButton.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
        selectedWrapper.setOnClickListener(clickListener);

        // Fails only when the intent carries no extras.
        if (!loadArguments()) {
            finishCancelled();
            return;
        }

        adapter = new ImageChooserAdapter(this);

        // Each MediaModel is wrapped so the adapter gets IChooserModel items; the click handlers
        // cast back to ChooserModelImpl to unwrap them.
        adapter.addModels(ChooserModelImpl.wrapper(mediaList));
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // entryIndex counts positions after placeholder removal. When it is out of range, the
        // pager stays on page 0 and the header isn't refreshed here.
        if (entryIndex < mediaList.size()) {
            viewPager.setCurrentItem(entryIndex);
            updateSelection();
        }
    }

    @Override
    public void finish() {
        super.finish();
        ActivityTransition.applyExitAnimation(this, 0);
    }

    private boolean loadArguments() {
        boolean modelsAvailable = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return modelsAvailable;
        }

        // Missing keys read as 0.
        entryIndex = bundle.getInt("entry_index");
        maxSelectCount = bundle.getInt("media_max_select_count");
        mediaList = mediaManager.getMediaList();
        // A placeholder with id -1 at index 0 is removed from the list returned by getMediaList,
        // so pager positions match real media. For example, [placeholder, a, b] becomes [a, b],
        // and entryIndex 1 shows b.
        if (mediaList != null && mediaList.size() > 0 && mediaList.get(0).getId() == -1) {
            // 原始数据中包含一个假的全部，需要排除掉
            mediaList.remove(0);
        }
        // Returns true whenever extras exist, even if the list is null or empty.
        modelsAvailable = true;

        return modelsAvailable;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Selection changes are observed only while the activity is started.
        mediaManager.registerListener(mediaListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        mediaManager.unregisterListener(mediaListener);
    }

    private void updateSelection() {
        // Both views are forced visible on every refresh.
        finishButton.setVisibility(View.VISIBLE);
        selectedIndicator.setVisibility(View.VISIBLE);

        MediaModel model = ((ChooserModelImpl) adapter.getModel(currentPosition)).model;
        List<MediaModel> selectedMedias = MediaManager.getInstance().getSelectedList();
        int selectCount = MediaManager.getInstance().getSelectedCount();

        // Membership is tested with the list's contains, so it relies on MediaModel equality.
        selectedIndicator.setSelected(selectedMedias.contains(model)); // 已经在集合中就显示已选择状态
        finishButton.setSelected(selectCount > 0);
        // INVISIBLE keeps the layout slot. A count of 3 shows "3"; a count of 0 hides the view and
        // blanks its text.
        selectedCountView.setVisibility(selectCount > 0 ? View.VISIBLE : View.INVISIBLE);
        selectedCountView.setText(selectCount > 0 ? String.valueOf(selectCount) : "");
    }

    private void finishWithResult() {
        // Only the result code is set; no data intent is attached.
        setResult(RESULT_OK);
        finish();
    }

    private void finishCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
