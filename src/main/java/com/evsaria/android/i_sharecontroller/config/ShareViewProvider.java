/*
 * Provides a container ViewGroup and reports whether it is visible.
 */
package com.evsaria.android.i_sharecontroller.config;

import android.view.ViewGroup;

public interface ShareViewProvider {

    ViewGroup getContainerView();

    boolean isVisible();
}
