/*
 * Callback interface that receives a boolean toggled state through onToggled.
 */
package com.evsaria.android.uikit.loadmore.state;

public interface ToggleListener {
    void onToggled(boolean toggled);
}
