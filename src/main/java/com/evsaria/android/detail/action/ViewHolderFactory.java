/*
 * Lazily created singleton that inflates the detail screen's item layouts and wraps each in its
 * view holder: comment, header, footer and the user's own comments. The first three inflate with a
 * ControllerContext and hand it to the holder, so holders can reach controllers registered there.
 * The my-comment holder takes a plain Context.
 */
package com.evsaria.android.detail.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.detail.R;
import com.evsaria.android.detail.viewholder.CommentViewHolder2;
import com.evsaria.android.detail.viewholder.CommentViewHolder3;
import com.evsaria.android.detail.viewholder.DetailContentViewHolder;
import com.evsaria.android.detail.viewholder.FooterViewHolder;

public class ViewHolderFactory {

    /**
     * volatile so the double-checked lock in getInstance never publishes a partly built instance
     * to another thread.
     */
    private static volatile ViewHolderFactory instance;

    private ViewHolderFactory() {

    }

    public static ViewHolderFactory getInstance() {
        if (instance == null) {
            synchronized (ViewHolderFactory.class) {
                if (instance == null) {
                    instance = new ViewHolderFactory();
                }
            }
        }
        return instance;
    }

    public CommentViewHolder2 createCommentViewHolder(ControllerContext context, ViewGroup parent) {
        // Passing parent with attachToRoot false gives the view its layout params while leaving
        // attachment to the RecyclerView.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.detail_comment_item_layout, parent, false);
        return new CommentViewHolder2(view, context);
    }

    public DetailContentViewHolder createHeaderViewHolder(ControllerContext context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.detail_header_item_layout, parent, false);
        return new DetailContentViewHolder(view, context);
    }

    public FooterViewHolder createFooterViewHolder(ControllerContext context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.detail_footer_item_layout, parent, false);
        // FooterViewHolder takes the context first, unlike the other holders.
        return new FooterViewHolder(context, view);
    }

    public CommentViewHolder3 createMyCommentViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_comment_item_layout, parent, false);
        return new CommentViewHolder3(view, context);
    }
}
