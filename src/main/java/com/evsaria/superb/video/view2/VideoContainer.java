/*
 * Video host that also exposes the player's own view.
 */
package com.evsaria.superb.video.view2;

import android.view.View;

public interface VideoContainer extends VideoHost {

    View getPlayerView();
}
