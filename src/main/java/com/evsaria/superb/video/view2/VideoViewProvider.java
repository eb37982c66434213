/*
 * Single-method contract that hands out a View.
 */
package com.evsaria.superb.video.view2;

import android.view.View;

public interface VideoViewProvider {

    View getView();
}
