/*
 * Notified with the PopupWindow both when a popup is shown and when it is dismissed.
 */
package com.evsaria.android.i_message;

import android.widget.PopupWindow;

public interface PopupListener {

    void onPopupShown(PopupWindow popupWindow);

    void onPopupDismissed(PopupWindow popupWindow);

}
