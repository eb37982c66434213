/*
 * Receives the list of media models picked in the chooser.
 */
package com.evsaria.android.i_chooser;

import java.util.List;

public interface ChooserResultCallback {
    void onChooseResult(List<IChooserModel> models);
}
