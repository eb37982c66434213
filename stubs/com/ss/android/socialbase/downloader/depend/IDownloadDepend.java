/*
 * Stand-in for the file downloader's marker for a task's host hooks.
 */
package com.ss.android.socialbase.downloader.depend;

public interface IDownloadDepend {
}
