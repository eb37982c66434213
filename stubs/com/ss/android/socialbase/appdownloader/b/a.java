/*
 * Stand-in for the app downloader's base class for a host's dialog builder (f).
 */
package com.ss.android.socialbase.appdownloader.b;

public abstract class a implements f {
}
