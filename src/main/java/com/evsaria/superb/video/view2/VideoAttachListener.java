/*
 * Controller told when a VideoItem is bound and when the view attaches to a new parent.
 */
package com.evsaria.superb.video.view2;

import android.view.View;

import com.evsaria.superb.dockerbase.context.Controller;

public interface VideoAttachListener extends Controller {

    void onVideoItemBound(VideoItem item);

    void onViewAttached(View newParent);

}
