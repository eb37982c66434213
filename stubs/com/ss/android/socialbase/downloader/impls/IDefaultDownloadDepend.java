/*
 * Stand-in for the file downloader's host hook that adds the app's common params to a URL.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.depend.IDownloadDepend;

public interface IDefaultDownloadDepend extends IDownloadDepend {

    String addCommonParams(String url, boolean isApi);
}
