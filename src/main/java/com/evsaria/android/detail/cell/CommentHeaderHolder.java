/*
 * Per-row header state that CommentBinder creates and stores in a view tag; contentView and
 * animator start null and are filled lazily.
 */
package com.evsaria.android.detail.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.uikit.animation.ItemCollapseAnimator;

public class CommentHeaderHolder {
    ViewGroup container;
    LayoutInflater inflater;
    View contentView;

    View headerView;
    ItemCollapseAnimator animator;
}
