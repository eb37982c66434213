package com.evsaria.android.uikit.base;

/**
 * A pager page told when it becomes the selected page and when it stops being it.
 */
public interface PagePrimaryListener {
    void onPagePrimary();

    void onPageSecondary();

    default void onRefresh(int refreshType) {
    }

    default void onPrimaryPosition(int position) {
        onPagePrimary();
    }
}
