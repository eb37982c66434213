/*
 * Downloads a video into a DCIM folder while showing a progress dialog the user can cancel. The
 * first URL is the main source, and any further URLs are handed to the downloader as backups. The
 * file is named from the main URL's last path segment plus .mp4. Callbacks update the dialog and,
 * for a newly saved file, broadcast a media scan so it appears in the gallery.
 */
package com.evsaria.superb.video.save;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.ss.android.socialbase.downloader.d.b;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.uikit.base.SaveProgressDialog;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.superb.video.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoSaver {

    /**
     * Does nothing for a null model or an empty URL list; no dialog is shown in either case.
     */
    public static void saveVideo(final Context context, VideoModel videoModel) {
        if (videoModel == null) {
            return;
        }

        final SaveProgressDialog saveProgressDialog = new SaveProgressDialog(context);
        // One-element array so the anonymous listeners can set and read a flag through this final
        // local.
        final boolean[] isCanceled = {false};

        final String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
        final String videoSaveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Video";
        // Prefers DCIM/Camera; if that is missing, uses DCIM/Video when it exists, else tries to
        // create Camera.
        File saveDirFile = new File(saveDir);
        if (!saveDirFile.exists()) {
            if (!new File(videoSaveDir).exists()) { //两个都没有的情况下，使用系统默认相册路径
                if (saveDirFile.mkdir()) {
                }
            } else {//使用存在的Video文件夹
                saveDirFile = new File(videoSaveDir);
            }
        }
        // Final copy, because saveDirFile is reassigned above and so cannot be captured by the
        // listener.
        final File finalSaveDirFile = saveDirFile;

        List<VideoModel.VideoUrl> urlList = videoModel.getUrlList();
        List<String> backUrlList = new ArrayList<>();
        int videoDownloadId = 0;
        if (!urlList.isEmpty()) {
            String mainUrl = urlList.get(0).getUrl();
            // A single URL passes null backups; with two or more URLs, every URL after the first
            // becomes a backup.
            if (urlList.size() == 1) {
                //单链接
                backUrlList = null;
            } else if (urlList.size() == 2) {
                //添加备用链接
                backUrlList.add(urlList.get(1).getUrl());
            } else if (urlList.size() > 2) {
                //添加备用链接
                for (VideoModel.VideoUrl videoUrl : urlList.subList(1, urlList.size())) {
                    backUrlList.add(videoUrl.getUrl());
                }
            }

            // For example, a main URL whose path ends in /v/abc gives abc.mp4.
            final String name = Uri.parse(mainUrl).getLastPathSegment() + ".mp4";
            // Checked before the download starts; its result picks the success branch below.
            final boolean isSaved = b.a(saveDirFile.getAbsolutePath(), name, false);
            saveProgressDialog.show();

            final String filePath = finalSaveDirFile.getAbsolutePath() + File.separator + Uri.parse(mainUrl).getLastPathSegment() + ".mp4";
            videoDownloadId = Downloader.with(context)
                    .url(mainUrl)
                    .name(name)
                    .savePath(saveDirFile.getAbsolutePath())
                    .mainThreadListener(new AbsDownloadListener() {
                        @Override
                        public void onSuccessed(DownloadInfo downloadInfo) {
                            // When isSaved is true the dialog closes at once with a toast;
                            // otherwise the new file is scanned and the dialog shows success
                            // before closing.
                            if (isSaved) {
                                saveProgressDialog.dismiss();
                                ToastUtils.showResourceDefault(context, R.string.video_save_sucess);
                            } else {
                                scanMediaFile(context, Uri.fromFile(new File(filePath)));
                                saveProgressDialog.showSuccess();
                                saveProgressDialog.dismissDelayed();
                            }
                        }

                        @Override
                        public void onFailed(DownloadInfo downloadInfo, BaseException e) {
                            saveProgressDialog.showFailure();
                            saveProgressDialog.dismissDelayed();
                        }

                        @Override
                        public void onProgress(DownloadInfo downloadInfo) {
                            // Once the download is cancelled, progress updates are ignored.
                            if (isCanceled[0]) {
                                return;
                            }
                            // The percent is truncated to an integer, e.g. 512 of 2048 bytes gives
                            // 25.
                            float percent = (int) ((float) downloadInfo.getCurBytes() / downloadInfo.getTotalBytes() * 100);
                            saveProgressDialog.updateProgress(percent);
                        }
                    }).backUpUrls(backUrlList).retryCount(3).download();

            final int finalVideoDownloadId = videoDownloadId;
            saveProgressDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels by the id returned from download(), then shows the cancelled state.
                    Downloader.getInstance(context).cancel(finalVideoDownloadId);
                    isCanceled[0] = true;
                    saveProgressDialog.showCancel();
                    saveProgressDialog.dismissDelayed();
                }
            });
        }
    }

    /**
     * Asks the media scanner, through a broadcast, to index the file at uri.
     */
    public static void scanMediaFile(Context context, Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);
    }
}
