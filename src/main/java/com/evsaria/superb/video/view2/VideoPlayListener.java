/*
 * Controller that receives a bound VisibleVideo item and mute changes.
 */
package com.evsaria.superb.video.view2;

import com.evsaria.superb.dockerbase.context.Controller;

public interface VideoPlayListener extends Controller {

    void bindItem(VisibleVideo item);

    void setMuted(boolean mute);
}
