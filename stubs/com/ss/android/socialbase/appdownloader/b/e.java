/*
 * Stand-in for the app downloader's short-named dialog: a() shows it, b() tells whether it shows.
 */
package com.ss.android.socialbase.appdownloader.b;

public interface e {

    void a();

    boolean b();
}
