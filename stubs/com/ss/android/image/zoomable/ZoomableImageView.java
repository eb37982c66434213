/*
 * Stand-in for the image library's zoomable ZoomableImageView: the zoom package's view under the
 * names this package's callers use.
 */
package com.ss.android.image.zoomable;

import android.content.Context;

public class ZoomableImageView extends com.ss.android.image.zoom.ZoomableImageView {
    public ZoomableImageView(Context context) {
        super(context);
    }

    public void update(int width, int height) {
        setImageSize(width, height);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        super.setOnViewTapListener(listener::onViewTap);
    }
}
