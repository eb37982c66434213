/*
 * Both helpers look up InputMethodManager from the system services on each call and keep no state.
 */
package com.evsaria.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens the soft keyboard on a field and closes it for a screen.
 */
public class KeyboardUtils {
    public static void showKeyboard(View view) {
        // Focus comes first so the input method has a focused view; SHOW_IMPLICIT marks the
        // request as not made explicitly by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view, the decor view's token is used instead, since it belongs to the
        // same window.
        imm.hideSoftInputFromWindow((focus != null ? focus : activity.getWindow().getDecorView()).getWindowToken(), 0);
    }
}
