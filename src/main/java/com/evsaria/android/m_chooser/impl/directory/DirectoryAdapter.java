/*
 * Binds a list of MediaDirectory objects into RecyclerView rows that show each directory's name,
 * media count, a selection marker and a cover thumbnail loaded through Fresco. The adapter keeps
 * the caller's list object rather than a copy. A caller can therefore change that list and call
 * notifyDataSetChanged, and the rows pick up the change. Row clicks go to one
 * DirectoryClickListener, which bindItem reads at bind time. getSelectedIndex derives a scroll
 * target from the selected flags stored on the directories.
 */
package com.evsaria.android.m_chooser.impl.directory;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.socialbase.mediamanager.MediaModel;
import com.evsaria.android.m_chooser.R;
import com.evsaria.common.utility.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private DirectoryClickListener listener;
    /**
     * Never null after construction; when non-null it is the same list object the caller passed
     * in.
     */
    private List<MediaDirectory> directories;
    private int thumbSize;

    public DirectoryAdapter(Context context, List<MediaDirectory> directories) {
        this.context = context;

        if (directories != null) {
            this.directories = directories;
        } else {
            this.directories = new ArrayList<>();
        }
        // The value is 54dp converted to pixels once. Every holder receives it as the square
        // decode size, so Fresco downsamples covers instead of decoding them at full resolution.
        thumbSize = (int) UIUtils.dip2Px(this.context, 54);
    }

    public void setOnDirectoryClickListener(DirectoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * attachToRoot is false because RecyclerView attaches rows itself. The parent is still passed
     * so the item layout's params are resolved against it.
     */
    public DirectoryViewHolder inflateItem(ViewGroup parent, int viewType) {
        return new DirectoryViewHolder(LayoutInflater.from(context).inflate(R.layout.chooser_item_directory, parent, false), thumbSize);
    }

    /**
     * Hands over the listener current at bind time. Rows bound before setOnDirectoryClickListener
     * keep a null listener until they are rebound.
     */
    public void bindItem(DirectoryViewHolder viewHolder, int position) {
        viewHolder.bind(directories.get(position), listener);
    }

    /**
     * Walks forward to the first selected directory and returns one less than its index, floored
     * at 0. Selected at index 3 gives 2, and selected at 0 or 1 gives 0. With nothing selected in
     * five items, the loop stops at 5 and returns 4. An empty list returns 0.
     */
    public int getSelectedIndex() {
        int len = directories.size();
        int index = 0;
        while (index < len && !directories.get(index).isSelected()) {
            index++;
        }
        return index <= 1 ? 0 : index - 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return directories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DirectoryViewHolder
        // instances.
        bindItem((DirectoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    interface DirectoryClickListener {
        void onDirectoryClick(MediaDirectory directory);
    }

    static class DirectoryViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView nameView;
        private SimpleDraweeView thumbView;
        private TextView countView;
        private View selectedIndicator;

        private int thumbWidth; // 缩略图边长

        /**
         * Each child view is looked up once per holder and reused across rebinds.
         */
        public DirectoryViewHolder(View itemView, int size) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.chooser_item_dir_name);
            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.chhoser_item_dir_thumb);
            countView = (TextView) itemView.findViewById(R.id.chooser_item_dir_num);
            selectedIndicator = itemView.findViewById(R.id.chooser_item_dir_select_indicator);
            thumbWidth = size;
        }

        /**
         * Rebinds every view because holders are recycled. The click listener is replaced each
         * time so it captures the directory now shown. A null listener makes the row ignore
         * clicks.
         */
        public void bind(final MediaDirectory directory, final DirectoryClickListener listener) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDirectoryClick(directory);
                    }
                }
            });

            nameView.setText(directory.getName());

            countView.setText(String.valueOf(directory.getCount()));

            // INVISIBLE rather than GONE keeps the indicator's space, so rows line up whether or
            // not they are selected.
            selectedIndicator.setVisibility(directory.isSelected() ? View.VISIBLE : View.INVISIBLE);

            MediaModel cover = directory.getCover();
            // With no cover the thumbnail view is not touched.
            if (cover != null) {
                // Builds the request from the cover's local file path and resizes it to thumbWidth
                // × thumbWidth.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(cover.getFilePath())))
                        .setResizeOptions(new ResizeOptions(thumbWidth, thumbWidth))
                        .build();
                // Passing the current controller as the old one lets Fresco reuse it when the
                // holder is rebound.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(thumbView.getController())
                        .setImageRequest(request)
                        .build();
                thumbView.setController(controller);
            }
        }
    }
}
