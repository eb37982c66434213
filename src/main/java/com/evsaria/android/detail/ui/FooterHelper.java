/*
 * Stores a footer index on the adapter, then redraws only its last position, getItemCount() minus
 * one.
 */
package com.evsaria.android.detail.ui;

import com.evsaria.android.detail.adapter.BaseDetailAdapter;

/**
 * 让footer展示指定内容
 */
public class FooterHelper {

    public static void refreshItemAt(int footerIndex, BaseDetailAdapter adapter) {
        adapter.setFooterIndex(footerIndex);
        adapter.notifyItemChanged(adapter.getItemCount() - 1);
    }
}
