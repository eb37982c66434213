package com.evsaria.android.share.impl.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.evsaria.android.share.core.content.ShareMedia;
import com.evsaria.android.share.core.sharelet.LinkSharelet;
import com.evsaria.android.share.impl.utils.ShareFileUtils;

import java.io.File;

/**
 * Shares a local image through the system share sheet. The factory hands in the share config's
 * content text, which is the app's external cache folder: the image is copied there first, so the
 * receiving app reads a file that stays while the share goes on.
 */
public class ImageShare implements LinkSharelet {

    private final Activity activity;
    private final String cacheDirPath;

    public ImageShare(Activity activity, String content, String link) {
        this.activity = activity;
        this.cacheDirPath = content;
    }

    /**
     * Returns false for a remote or missing image, or when nothing on the device takes images.
     */
    @Override
    public boolean share(int shareType, ShareMedia media, Handler resultHandler) {
        if (activity == null || media == null) {
            return false;
        }
        String imagePath = media.getImagePath();
        if (TextUtils.isEmpty(imagePath) || ShareFileUtils.isHttpUrl(imagePath) || !new File(imagePath).exists()) {
            return false;
        }
        String cachedPath = ShareFileUtils.getCachedFilePath(imagePath, cacheDirPath);
        File file = new File(TextUtils.isEmpty(cachedPath) || !new File(cachedPath).exists() ? imagePath : cachedPath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        if (!TextUtils.isEmpty(media.getShareText())) {
            intent.putExtra(Intent.EXTRA_TEXT, media.getShareText());
        }
        if (!ShareFileUtils.isIntentResolvable(activity, intent)) {
            return false;
        }
        activity.startActivity(Intent.createChooser(intent, null));
        return true;
    }
}
