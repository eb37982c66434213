/*
 * Stand-in for the ies UI kit's PageVisibilityListener: a page told when it is shown or hidden.
 * The host calls onPageVisible/onPageInvisible; pages override those or onCurrentShown and
 * onCurrentHidden, which they lead to.
 */
package com.evsaria.ies.uikit.base;

public interface PageVisibilityListener {
    default void onPageVisible() {
        onCurrentShown();
    }

    default void onPageInvisible() {
        onCurrentHidden();
    }

    default void onCurrentShown() {
    }

    default void onCurrentHidden() {
    }
}
