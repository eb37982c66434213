/*
 * ZoomController whose gesture blocking can be forced from outside: while interception is
 * disabled, isGestureBlocked returns true whatever the base controller says. GalleryImageView
 * disables it for the length of a dismiss drag.
 */
package com.evsaria.android.m_gallery.widget;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;
import com.ss.android.image.zoom.ZoomController;

/**
 * 让我们可以自行添加是否在GalleryImageView的手势判定中的代码
 */
public class GestureBlockingDraweeView extends ZoomController {
    private boolean interceptEnabled = true;
    GestureBlockingDraweeView(DraweeView<GenericDraweeHierarchy> controller) {
        super(controller);
    }

    void setInterceptEnabled(boolean enabled) {
        interceptEnabled = enabled;
    }

    @Override
    public boolean isGestureBlocked() {
        return !interceptEnabled || super.isGestureBlocked();
    }
}
