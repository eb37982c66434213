/*
 * Feeds a grid of media thumbnails from a list supplied through setMedia. It builds one
 * MediaItemViewHolder per reused row view and binds it with the item's position in the shared
 * MediaManager selection. Column width and the GL texture limit are computed once in the
 * constructor and handed to every holder. Taps on a cell come back through onMediaSelected and are
 * toggled by MediaSelector. Between register and unregister, any MediaManager selection change
 * redraws the whole grid.
 */
package com.evsaria.android.m_chooser.impl;

import android.content.Context;
import android.opengl.GLES10;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ss.android.socialbase.mediamanager.MediaManager;
import com.ss.android.socialbase.mediamanager.MediaModel;
import com.evsaria.android.m_chooser.R;
import com.evsaria.common.utility.UIUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MediaAdapter extends BaseAdapter implements MediaItemViewHolder.SelectionListener {
    private final List<MediaModel> mediaList = new ArrayList();
    private long minDuration = 3000L;
    private long maxDuration = 300000L;
    private final int maxSelectCount;
    private final int selectMode;
    private int columnWidth = 0;
    private int columnCount;
    private final Context context;
    private int maxTextureSize = 2048;
    private boolean selected = false;
    private final MediaManager mediaManager = MediaManager.getInstance();

    /**
     * Rebinds every visible cell, so selection numbers and dimmed cells follow changes made
     * anywhere.
     */
    private MediaManager.SelectionListener changeListener = new MediaManager.SelectionListener(){

        @Override
        public void onSelectionChanged() {
            MediaAdapter.this.notifyDataSetChanged();
        }
    };


    public MediaAdapter(Context context, int selectMode, int maxSelectCount, int column, int space, int horizontalPadding) {
        this.context = context;
        this.selectMode = selectMode;
        this.maxSelectCount = maxSelectCount;
        this.columnCount = column;
        int defaultSpacing = context.getResources().getDimensionPixelOffset(R.dimen.media_chooser_grid_column_spacing);
        int spacing = space != -1 ? (int) UIUtils.dip2Px(context, space) : defaultSpacing;
        // Width left after the gaps and both side paddings, split with integer division: a 1080 px
        // screen, 4 columns, 6 px spacing and 12 px padding give (1080 - 18 - 24) / 4 = 259.
        this.columnWidth = (UIUtils.getScreenWidth(context) - (columnCount - 1) * spacing - horizontalPadding * 2) / columnCount;
        int[] ret = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, ret, 0);
        // Math.max keeps the limit at 2048 or more, even if the query leaves 0 in ret.
        maxTextureSize = Math.max(ret[0], 2048);
    }


    /**
     * Ignored when either bound is negative or min is not below max, so (5000, 5000) keeps the
     * defaults. Each holder copies the range when it is created, so set it before the first
     * getView.
     */
    public void setDurationRange(long minDuration, long maxDuration) {
        if (minDuration < 0 || maxDuration < 0 || minDuration >= maxDuration) {
            return;
        }
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }

    public void setMedia(Collection<? extends MediaModel> collection) {
        this.mediaList.clear();
        this.mediaList.addAll(collection);
        notifyDataSetChanged();
    }

    public void register() {
        mediaManager.addSelectionListener(changeListener);
    }

    public void unregister() {
        mediaManager.removeSelectionListener(changeListener);
    }


    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public Object getItem(int position) {
        return getMedia(position);
    }

    public MediaModel getMedia(int position) {
        return mediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        MediaItemViewHolder holder;
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.chooser_item_media, null);
            holder = new MediaItemViewHolder(itemView, maxSelectCount, minDuration, maxDuration, maxTextureSize, this);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (MediaItemViewHolder) convertView.getTag();
        }
        // Size is set before bind because bind reads it for the decode size and the crop.
        holder.setItemSize(columnWidth);
        MediaModel media = mediaList.get(position);
        // indexOf gives -1 for an unselected item, otherwise its 0-based place in the selection
        // order.
        int selectedIndex = MediaManager.getInstance().getSelectedMedia().indexOf(media);
        holder.bind(selectMode, media, selectedIndex);
        return itemView;
    }


    @Override
    public void onMediaSelected(MediaModel media) {
        // The result is false when the item was removed, and true when it was added or refused at
        // the limit.
        boolean result = MediaSelector.toggleSelection(context, media, maxSelectCount);
        if (result != selected) {
            selected = result;
        }
    }

}
