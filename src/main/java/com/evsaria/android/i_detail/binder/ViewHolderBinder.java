/*
 * Binder that fills a RecyclerView ViewHolder for the given adapter position.
 */
package com.evsaria.android.i_detail.binder;

import android.support.v7.widget.RecyclerView;

import com.evsaria.android.i_detail.BaseBinder;

public interface ViewHolderBinder extends BaseBinder {

    void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

}
