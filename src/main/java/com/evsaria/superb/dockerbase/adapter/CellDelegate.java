/*
 * Contract for one view type: it creates view holders, binds cell models to them, and receives
 * recycle, attach and detach callbacks, each given the ControllerContext.
 */
package com.evsaria.superb.dockerbase.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evsaria.superb.dockerbase.cell.CellModel;
import com.evsaria.superb.dockerbase.context.ControllerContext;

/**
 * The bounds tie VH to C, so bindView and the holder's bind both receive the same cell model type
 * this delegate handles.
 */
public interface CellDelegate<VH extends CellViewHolder<C>, C extends CellModel> {
    int getViewType();
    void bindView(ControllerContext context, VH holder, C cell);
    VH createViewHolder(LayoutInflater inflater, ViewGroup parent);
    void onViewRecycled(ControllerContext context, VH holder);
    void onViewAttached(ControllerContext context, VH holder);
    void onViewDetached(ControllerContext context, VH holder);
}
