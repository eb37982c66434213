/*
 * Feeds a list of thumbnail bitmaps to a RecyclerView, each shown in a square cell inflated from
 * thumb_item. The constructor adds 1dp to the given size and publishes it through the static
 * ThumbViewHolder.itemSize. Each new holder reads that value to size its image, so the adapter
 * must be built before its holders are created. bindThumb resets size and margins on each bind,
 * narrows the last cell in proportion to its bitmap width and adds the horizontal margin at the
 * strip's ends.
 */
package com.evsaria.android.m_videoeditor.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsaria.android.m_videoeditor.R;
import com.evsaria.common.utility.UIUtils;

import java.util.List;

public class VideoThumbAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LayoutInflater inflater;

    private int thumbSize;
    private int totalWidth;
    private int horizontalMargin;

    private List<Bitmap> thumbs;

    public VideoThumbAdapter(Context context, List<Bitmap> thumbs, int thumbSize, int totalWidth) {
        this.context = context;
        this.thumbs = thumbs;
        // The extra 1dp matches the list height that VideoClipSlider.layoutThumbs gives the
        // thumbnail list.
        this.thumbSize = (int) (thumbSize + UIUtils.dip2Px(context, 1));
        this.inflater = LayoutInflater.from(context);
        // itemSize is static and shared by all holders, so the most recently built adapter sets
        // the starting size of any holder created after it.
        ThumbViewHolder.itemSize = this.thumbSize;
        this.totalWidth = totalWidth;
        horizontalMargin = this.context.getResources().getDimensionPixelOffset(R.dimen.video_thumb_margin_horizontal);
    }

    public ThumbViewHolder newThumbHolder(ViewGroup viewGroup, int i) {
        return new ThumbViewHolder(inflater.inflate(R.layout.thumb_item, viewGroup, false));
    }

    public void bindThumb(ThumbViewHolder holder, int i) {
        // A null bitmap is shown as an empty square cell with the usual margins.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.thumbImage.getLayoutParams();
        params.height = thumbSize;
        // Only a non-null last bitmap is narrowed, to its share of totalWidth, e.g. a
        // 100-pixel-wide bitmap with totalWidth 200 and thumbSize 199 gives 99.5, truncated to 99.
        if (i == thumbs.size() - 1 && thumbs.get(i) != null) {
            params.width = (int) (thumbs.get(i).getWidth() * 1.0 / totalWidth * thumbSize);
        } else {
            params.width = thumbSize;
        }
        // Margins are set on every branch because recycled holders keep the params from their
        // previous position. The first cell gets the left margin, and the last gets a right margin
        // only when there are more than five cells.
        if (i == 0) {
            params.leftMargin = horizontalMargin;
            params.rightMargin = 0;
        } else {
            if (thumbs.size() > 5 && i == thumbs.size() - 1) {
                params.rightMargin = horizontalMargin;
            } else {
                params.rightMargin = 0;
            }
            params.leftMargin = 0;
        }
        holder.thumbImage.setLayoutParams(params);
        holder.thumbImage.setImageBitmap(thumbs.get(i));
        holder.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public int getItemCount() {
        // A null list yields no items, so bindThumb is never called against it.
        return thumbs == null ? 0 : thumbs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newThumbHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindThumb((ThumbViewHolder) viewHolder, i);
    }

    public static class ThumbViewHolder extends RecyclerView.ViewHolder {
        public static int itemSize;
        RelativeLayout rootLayout;
        ImageView thumbImage;
        ThumbViewHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.videoeditor_thumb_iv);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.videoeditor_thumb_rl_root);
            // The holder sizes its image from itemSize when created; bindThumb sets width and
            // height again on each bind.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbImage.getLayoutParams();
            params.height = itemSize;
            params.width = itemSize;
            thumbImage.setLayoutParams(params);
        }
    }
}
