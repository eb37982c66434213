/*
 * Shows a read-only full-screen pager of IChooserModel items, starting at a given index and
 * closing on the back button or a tap on an image. Only the start index goes into the intent; the
 * list itself travels through the static previewList, which start sets and finish clears. onCreate
 * reads it through loadArguments and finishes at once when it is missing or empty, for example
 * when the activity is created without start having set it.
 */
package com.evsaria.android.m_chooser.impl.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.m_chooser.R;
import com.evsaria.android.uikit.base.ActivityTransition;
import com.evsaria.ies.uikit.base.AbsActivity;
import com.evsaria.ies.uikit.viewpager.SSViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends AbsActivity {
    /**
     * A null activity does nothing. The list is copied into a new ArrayList, so later changes to
     * the caller's list don't reach the pager.
     */
    public static void start(Activity context, List<IChooserModel> models, int index) {
        if (context != null) {
            previewList = new ArrayList<>(models);
            Intent intent = new Intent(context, ImagePreviewActivity.class);
            intent.putExtra("entry_index", index);
            context.startActivity(intent);
        }
    }

    private static List<IChooserModel> previewList;

    private SSViewPager viewPager;
    private ImageChooserAdapter adapter;

    //header
    private View titleBar;
    private View selectedWrapper;
    private ImageView backButton;

    private List<IChooserModel> models;
    private int startIndex;

    /**
     * Returns true only when extras exist and the static list is non-empty; a missing
     * "entry_index" reads as 0.
     */
    private boolean loadArguments() {
        Bundle bundle = getIntent().getExtras();
        boolean modelsAvailable = false;
        if (bundle != null) {
            startIndex = bundle.getInt("entry_index");
            models = previewList;
            modelsAvailable = (models != null && !models.isEmpty());
        }

        return modelsAvailable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityTransition.applyEnterAnimation(this, 0);

        setContentView(R.layout.chooser_activity_local_image_preview);

        viewPager = (SSViewPager) findViewById(R.id.chooser_vp_local_image);
        titleBar = findViewById(R.id.chooser_rl_title_bar);
        backButton = (ImageView) findViewById(R.id.chooser_iv_back);


        // Shows a close icon and hides the selection wrapper, since this screen offers no
        // selection.
        backButton.setImageResource(R.drawable.ic_close_white);
        selectedWrapper = findViewById(R.id.chooser_v_media_selected_wrapper);
        selectedWrapper.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (!loadArguments()) {
            finish();
            return;
        }

        // Tapping any image closes the preview.
        adapter = new ImageChooserAdapter(this, new ImageChooserAdapter.ImageClickListener() {
            @Override
            public void onImageClick() {
                finish();
            }
        });

        adapter.addModels(models);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Only the upper bound is checked; an out-of-range index leaves the pager on its first
        // page.
        if (startIndex < models.size()) {
            viewPager.setCurrentItem(startIndex);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared on every finish to release the list, so each preview needs a fresh start call.
        previewList = null;
        ActivityTransition.applyExitAnimation(this, 0);
    }
}
