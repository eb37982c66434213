/*
 * Shows the directory list as a borderless, undimmed popup pinned to the top-left of the window at
 * a vertical offset set by the caller, and reports the directory the user taps. The caller fills
 * it with setDirectories and setOffsetY before show. show then lays out the content, builds a
 * fresh DirectoryAdapter over the dialog's own directories list and scrolls toward the selected
 * entry. Selection lives in the selected flag of each MediaDirectory and is mirrored in
 * selectedDirectory. A tap clears the old flag, sets the new one, notifies the listener and closes
 * the dialog.
 */
package com.evsaria.android.m_chooser.impl.directory;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evsaria.android.m_chooser.R;

import java.util.ArrayList;
import java.util.List;

public class DirectoryDialog extends AlertDialog {
    /**
     * The application context is used for the layout manager, the divider and the drawable lookup;
     * the adapter gets getContext() instead.
     */
    private Context appContext;
    private View rootView;
    private RecyclerView recyclerView;
    private DirectoryAdapter adapter;

    /**
     * This list object is created once and only its contents are replaced, so an adapter built on
     * it sees later updates.
     */
    private List<MediaDirectory> directories; // 展示的目录列表

    /**
     * The directory last marked selected, either by a path match in setDirectories or by a tap.
     */
    private MediaDirectory selectedDirectory;
    private OnDirectorySelectedListener listener;

    /**
     * Read only when show applies window params, so it must be set before show to take effect.
     */
    private int offsetY; // y坐标相对于屏幕顶端的偏移

    public DirectoryDialog(Context context, OnDirectorySelectedListener listener) {
        super(context);
        appContext = context.getApplicationContext();
        directories = new ArrayList<>();
        this.listener = listener;
        // Window features must be requested before content is added; here that happens in the
        // constructor, before any show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        // AlertDialog installs its own content when it is first created during show, so setting
        // the layout afterwards replaces it. Each show re-inflates the content and creates a new
        // adapter.
        super.show();
        setContentView(R.layout.chooser_dialog_directory);
        initViews();
        applyWindowParams();

        // Uses getSelectedIndex, which lands one row above the selected directory.
        recyclerView.scrollToPosition(getSelectedPosition());
    }

    public int getSelectedPosition() {
        return adapter.getSelectedIndex();
    }

    private void initViews() {
        rootView = findViewById(R.id.chooser_dir_root);
        // A tap on the root view that the list doesn't consume dismisses the dialog.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.chooser_select_dir_rv);
        adapter = new DirectoryAdapter(getContext(), directories);
        adapter.setOnDirectoryClickListener(new DirectoryAdapter.DirectoryClickListener() {
            @Override
            public void onDirectoryClick(MediaDirectory directory) {
                // Clears the previous flag before setting the new one, so only the tapped
                // directory stays flagged. notifyDataSetChanged then redraws both indicators.
                if (selectedDirectory != null) {
                    selectedDirectory.setSelected(false);
                }
                selectedDirectory = directory;
                selectedDirectory.setSelected(true);
                adapter.notifyDataSetChanged();

                if (listener != null) {
                    listener.onDirectorySelected(selectedDirectory);
                }
                // Dismisses only after the listener has been told.
                dismiss();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration divider = new DividerItemDecoration(appContext, DividerItemDecoration.VERTICAL);
        divider.setDrawable(appContext.getResources().getDrawable(R.drawable.chooser_item_decoration_transparent));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Makes the window full width and content height, anchored top-left at x 0 and y offsetY.
     * dimAmount 0 leaves the screen behind undimmed, and a null background removes the dialog
     * frame. Nothing happens if there is no window.
     */
    private void applyWindowParams() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.x = 0;
            params.y = offsetY;
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.dimAmount = 0;

            window.setAttributes(params);
            window.setBackgroundDrawable(null);
        }
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Copies the entries into the dialog's own list; a null downDirs leaves the previous content
     * in place. Each directory's flag is reset from a path match against currentDir using
     * null-safe TextUtils.equals. selectedDirectory changes only on a match.
     */
    public void setDirectories(List<MediaDirectory> downDirs, MediaDirectory currentDir) {
        if (downDirs != null){
            directories.clear();
            directories.addAll(downDirs);

            for (MediaDirectory dir : directories) {
                if (currentDir != null && TextUtils.equals(dir.getPath(), currentDir.getPath())) {
                    dir.setSelected(true);
                    selectedDirectory = dir;
                } else {
                    dir.setSelected(false);
                }
            }
            // The adapter is null until the first show, which then builds its adapter on the list
            // already filled here.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public interface OnDirectorySelectedListener {
        void onDirectorySelected(MediaDirectory directory);
    }
}
