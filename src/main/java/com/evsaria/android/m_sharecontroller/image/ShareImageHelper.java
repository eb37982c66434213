/*
 * Resolves share images to local files through the Fresco pipeline. loadImage returns a file
 * already saved in the share directory or downloads and decodes the image. Static bitmaps are then
 * written there as PNG, while animated images are taken from Fresco's disk cache via
 * getLocalImagePath, which copies the cached encoded file into the image directory. Results reach
 * a ShareResultCallback as a path and a success flag.
 */
package com.evsaria.android.m_sharecontroller.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.image.ImageDirHelper;
import com.evsaria.android.i_sharecontroller.config.ShareResultCallback;
import com.evsaria.common.utility.DigestUtils;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareImageHelper {

    /**
     * Returns "" for an empty url, an entry missing from the main disk cache, or no cached
     * resource; otherwise returns the path of the copy.
     */
    public static String getLocalImagePath(Context context, String imageUrl) {
        if (StringUtils.isEmpty(imageUrl)) {
            return "";
        }
        Uri uri = Uri.parse(imageUrl);
        if (!isImageCached(uri)) {
            return "";
        }

        ImageRequest request = ImageRequest.fromUri(uri);
        // The encoded cache key is the one the disk cache stores downloaded bytes under, computed
        // the same way as in isImageCached.
        CacheKey cachedKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
        BinaryResource binaryResource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cachedKey);
        if (binaryResource == null) {
            return "";
        }

        File cachedFile = ((FileBinaryResource) binaryResource).getFile();

        if (cachedFile != null) {
            ImageDirHelper wechatUtility = new ImageDirHelper(context);
            String destFileDir = wechatUtility.getImageDirPath();

            String originImageName = cachedFile.getName();
            // The copy is named by the MD5 hex of the cache file name, so the same cache entry
            // always maps to the same file and an existing copy is reused without copying.
            String destImageName = DigestUtils.md5Hex(originImageName);
            File destFile = new File(destFileDir, destImageName);

            if (!destFile.exists()) {
                FileUtils.copyFile(cachedFile.getAbsolutePath(), destFileDir, destImageName);

            }
            return destFile.getAbsolutePath();
        }
        return "";
    }

    /**
     * Checks only the main disk cache, not decoded images in memory; a null uri counts as not
     * cached.
     */
    public static boolean isImageCached(Uri uri) {
        if (uri == null) {
            return false;
        }
        ImageRequest request = ImageRequest.fromUri(uri);
        CacheKey cachedKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
        return ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cachedKey);
    }

    public static void loadImage(Context context, String url, final ShareResultCallback callback) {
        String localSavePath = null;
        if (!TextUtils.isEmpty(url)) {
            // An empty url leaves the path null, and the method returns without calling the
            // callback.
            localSavePath = ShareDirUtil.getShareDirPath(context) + File.separator + com.sina.weibo.sdk.a.d.a(url);
        }
        if (TextUtils.isEmpty(localSavePath)) {
            return;
        }

        // A file saved earlier is reported at once as success, with no network request.
        if (new File(localSavePath).exists()) {
            if (callback != null) {
                callback.onResult(localSavePath, true);
            }
            return;
        }
        downloadImage(context, url, localSavePath, callback);
    }

    private static void downloadImage(final Context context, final String url, final String localSavePath, final ShareResultCallback callback) {
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, context);
        // The subscriber runs on the thread that delivers each result, as CallerThreadExecutor
        // runs tasks inline.
        dataSource.subscribe(
                new BaseDataSubscriber<CloseableReference<CloseableImage>>() {

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        if (callback != null) {
                            callback.onResult("", false);
                        }
                    }

                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // Progressive rendering may deliver intermediate results; only the
                        // finished one is saved.
                        if (dataSource.isFinished()) {
                            final CloseableReference<CloseableImage> result = dataSource.getResult();
                            CloseableImage image = result.get();

                            if (image instanceof CloseableBitmap) {
                                boolean saveSuccess = saveBitmapToFile(((CloseableBitmap) image).getUnderlyingBitmap(), localSavePath);
                                if (callback != null) {
                                    callback.onResult(localSavePath, saveSuccess);
                                }
                            } else if (image instanceof CloseableAnimatedImage) {
                                // Animated images are not written from a decoded bitmap; the
                                // encoded file from the disk cache is used, and success means a
                                // non-empty path. Other image types produce no callback.
                                String filePath = getLocalImagePath(context, url);
                                if (callback != null) {
                                    callback.onResult(filePath, !TextUtils.isEmpty(filePath));
                                }
                            }
                            // The reference is released only after the underlying bitmap has been
                            // written, since closing it lets the pipeline free that bitmap.
                            CloseableReference.closeSafely(result);
                        }
                    }

                }, com.facebook.common.executors.CallerThreadExecutor.getInstance());

    }

    /**
     * Throws NullPointerException for an empty path, replaces any existing file with a PNG at
     * quality 100, and returns false only if the stream cannot be opened or written.
     */
    private static boolean saveBitmapToFile(Bitmap bitmap, String localSavePath) {
        if (TextUtils.isEmpty(localSavePath)) {
            throw new NullPointerException("localSavePath is null");
        }
        File file = new File(localSavePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            // A failed create is only logged; FileOutputStream then tries to create the file
            // itself.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
