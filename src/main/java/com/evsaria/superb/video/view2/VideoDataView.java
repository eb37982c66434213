/*
 * Controller that shows a VideoModel and turns a loading indicator on or off.
 */
package com.evsaria.superb.video.view2;

import com.evsaria.android.base.model.VideoModel;
import com.evsaria.superb.dockerbase.context.Controller;

public interface VideoDataView extends Controller {

    void showVideo(VideoModel model);
    void showLoading();
    void hideLoading();


}
