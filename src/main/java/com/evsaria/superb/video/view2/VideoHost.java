/*
 * Supplies the FrameLayout and PlayerEnvCallback that presenters pass to setUpEnv; presenters skip
 * setup when either one is null.
 */
package com.evsaria.superb.video.view2;

import android.widget.FrameLayout;

import com.ss.android.i_videoplay.service.PlayerEnvCallback;
import com.evsaria.android.i_detail.BaseBinder;
import com.evsaria.superb.dockerbase.context.Controller;

public interface VideoHost extends BaseBinder, Controller {


    FrameLayout getContainer();

    PlayerEnvCallback getPlayerService();
}
