/*
 * Stand-in for the app downloader's short-named dialog builder a host supplies: a(titleRes),
 * a(title), a(positiveRes, listener), b(negativeRes, listener), a(cancelListener) set it up,
 * a() builds the dialog.
 */
package com.ss.android.socialbase.appdownloader.b;

import android.content.DialogInterface;

public interface f {

    f a(int titleResId);

    f a(String title);

    f a(int positiveResId, DialogInterface.OnClickListener listener);

    f b(int negativeResId, DialogInterface.OnClickListener listener);

    f a(DialogInterface.OnCancelListener listener);

    e a();
}
