/*
 * Groups feed callback types; StateListener reports enable changes and reset-to-default requests.
 */
package com.evsaria.superb.i_feedui.callback;

public interface FeedCallbacks {

    interface StateListener{
        void onStateChanged(boolean enable, boolean resetToDefaultState);
    }
}
