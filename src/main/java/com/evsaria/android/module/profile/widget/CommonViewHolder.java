/*
 * Wraps a RecyclerView item view and caches its child views by id, so repeated binds of a recycled
 * row skip findViewById. The two factories build the holder from an existing view or from an
 * inflated layout.
 */
package com.evsaria.android.module.profile.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private Context context;
    private SparseArray<View> viewCache;

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.rootView = itemView;
        this.viewCache = new SparseArray<>();
    }

    public static CommonViewHolder createFromView(Context context, View view) {
        return new CommonViewHolder(context, view);
    }

    public static CommonViewHolder createFromLayout(Context context, ViewGroup parent, int layout) {
        // Inflating against the parent without attaching gives the item the parent's layout
        // params, while RecyclerView adds the view to the parent itself.
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new CommonViewHolder(context, view);
    }

    public <T extends View> T findView(int resId) {
        View childView = viewCache.get(resId);

        if (childView == null) {
            childView = rootView.findViewById(resId);

            // A missing id stores null, which the null check above treats as not cached, so the
            // tree is searched again on every call for that id.
            viewCache.put(resId, childView);
        }

        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result.
        return (T) childView;
    }

    public CommonViewHolder setText2(int resId, String text) {
        TextView textView = findView(resId);
        textView.setText(text);
        return this;
    }
}
