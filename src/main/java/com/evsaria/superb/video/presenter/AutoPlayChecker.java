/*
 * Callback that AbsVideoPresenter.handleMsg runs on message 1 to decide auto-play.
 */
package com.evsaria.superb.video.presenter;

public interface AutoPlayChecker {

    void checkAutoPlay();
}
