/*
 * Binds one ImageInfo into a SimpleDraweeView. bindImage checks the cache and lets ImageGridHelper
 * pick which image to show. bindResolvedImage then either shows a tap-to-load placeholder, or
 * sizes the view, sets its scale or focus point and hands the image to FrescoHelper. Subclasses
 * can change sizing by overriding computeLayoutParams and can react to the final size through
 * onImageSizeResolved. Tapping the placeholder rebinds through bindImage with manuallyReload set,
 * which skips the placeholder branch.
 */
package com.evsaria.android.uikit.imagegrid;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.image.ImageInfo;
import com.ss.android.image.ImageUrl;
import com.ss.android.image.LoadImagePolicy;
import com.evsaria.android.uikit.R;
import com.evsaria.android.uikit.image.ControllerBuilder;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.uikit.image.ImageRequestOptions;
import com.evsaria.common.utility.UIUtils;

import java.util.List;

public class ImageGridItemBinder {

    protected final Context context;
    protected final SimpleDraweeView imageView;

    /**
     * Both arguments are required; a null one throws IllegalArgumentException before any field is
     * set.
     */
    public ImageGridItemBinder(Context context, SimpleDraweeView imageView) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        if (imageView == null) {
            throw new IllegalArgumentException("image view is null!");
        }

        this.context = context;
        this.imageView = imageView;
    }

    public void bindImage(ImageInfo imageInfo, boolean manuallyReload, ImageInfo rawImageInfo, int width, int height, ScalingUtils.ScaleType scaleType, View.OnClickListener onClickListener, final int requestLevel) {
        // The cache check uses the first URL of the raw image, not of the image that may be
        // chosen.
        boolean hasCache = ImageGridHelper.isCached(getFirstImageUri(rawImageInfo));
        ImageInfo resolvedImage = ImageGridHelper.chooseImageInfo(imageInfo, manuallyReload, rawImageInfo, NetworkUtils.getNetworkType(context), hasCache, requestLevel);
        bindResolvedImage(imageInfo, manuallyReload, rawImageInfo, width, height, scaleType, onClickListener, resolvedImage, hasCache, requestLevel);
    }

    public void bindResolvedImage(final ImageInfo imageInfo, boolean manuallyReload, final ImageInfo rawImageInfo, final int width, final int height, ScalingUtils.ScaleType scaleType, final View.OnClickListener onClickListener, ImageInfo resolvedImage, boolean hasCache, final int requestLevel) {
        // The view starts hidden, and only the placeholder branch or the load branch makes it
        // visible again. With width 0 or no URL it stays GONE.
        imageView.setVisibility(View.GONE);

        Uri imageUri = getFirstImageUri(resolvedImage);
        if (!manuallyReload && !hasCache) {
            // Auto-loading is turned off only when requestLevel is 0 and the network is not Wi-Fi,
            // none or 4G.
            LoadImagePolicy loadPolicy = LoadImagePolicy.ALWAYS;
            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
            if ((networkType != NetworkUtils.NetworkType.WIFI) && (networkType != NetworkUtils.NetworkType.NONE) &&
                    (networkType != NetworkUtils.NetworkType.MOBILE_4G) && (requestLevel != 1) &&
                    requestLevel == 0) {
                loadPolicy = LoadImagePolicy.NEVER;
            }
            // This second check uses the resolved image's URL. Under NEVER, an image already on
            // disk is still shown directly instead of the placeholder.
            boolean hasBuiltinCache = ImageGridHelper.isCached(imageUri);
            if (loadPolicy == LoadImagePolicy.NEVER && !hasBuiltinCache) {
                //不自动加载，需要点击才能加载
                showReloadPlaceholder();

                // The retry passes manuallyReload true and a null scale type. It therefore
                // bypasses this branch and uses the zero focus point instead of the caller's scale
                // type.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindImage(imageInfo, true, rawImageInfo, width, height, null, onClickListener, requestLevel);
                    }
                });
                return;
            }
        }

        if (width > 0 && imageUri != null) {// 有图片可加载
            ViewGroup.LayoutParams layoutParams = computeLayoutParams(imageInfo, manuallyReload, width, height, resolvedImage);
            onImageSizeResolved(resolvedImage, layoutParams.width, layoutParams.height);
            GenericDraweeHierarchy draweeHierarchy = imageView.getHierarchy();

            if (scaleType != null) {
                draweeHierarchy.setActualImageScaleType(scaleType);
            } else {
                // With no scale type, the hierarchy keeps its current scale type and only its
                // focus point moves to the top-left corner.
                draweeHierarchy.setActualImageFocusPoint(ZERO_POINT);
            }
            imageView.setHierarchy(draweeHierarchy);
            try {
                imageView.setVisibility(View.VISIBLE);
            } catch (Exception error) {
                // 忽略设置可见性时的异常
            }
            bindController(resolvedImage);
            // A null listener leaves any earlier click listener on the view in place, including
            // the placeholder's reload listener.
            if (onClickListener != null) {
                imageView.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Hook that receives the resolved image and the width and height just applied to the view; it
     * does nothing here.
     */
    protected void onImageSizeResolved(ImageInfo imageInfo, int width, int height) {

    }

    /**
     * A non-reloaded image that is the same object as imageInfo and has a known width is shrunk to
     * two thirds of the given width, with its height following its own ratio. For example, width
     * 900 and a 400x300 image give 600 by 300*600/400 = 450, and the passed height is ignored.
     * Otherwise the given width and height go onto the view's existing params.
     */
    protected ViewGroup.LayoutParams computeLayoutParams(ImageInfo imageInfo, boolean manuallyReload, int width, int height, ImageInfo resolvedImage) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (!manuallyReload && resolvedImage == imageInfo && resolvedImage != null && resolvedImage.mWidth != 0) {
            //单图最大宽度的2/3
            width = (int) (2.0 * width / 3);
            height = resolvedImage.mHeight * width / resolvedImage.mWidth;
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(width, height);
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
            }
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        imageView.setLayoutParams(layoutParams);
        return layoutParams;
    }

    /**
     * Requests decode resizing to the image's stated size only when both dimensions are positive;
     * otherwise returns null.
     */
    protected ImageRequestOptions createRequestOptions(ImageInfo imageInfo) {
        if (imageInfo != null && imageInfo.mWidth > 0 && imageInfo.mHeight > 0) {
            return ImageRequestOptions.create().setResizeOptions(new ResizeOptions(imageInfo.mWidth, imageInfo.mHeight));
        }
        return null;
    }

    /**
     * Reuses the view's current controller as the old one, and enables animation autoplay and
     * tap-to-retry.
     */
    protected void bindController(ImageInfo imageInfo) {
        ControllerBuilder controllerBuilder = ControllerBuilder.create()
                .setAutoPlayAnimations(true)
                .setTapToRetryEnabled(true)
                .setOldController(imageView.getController());

        FrescoHelper.display(imageView, imageInfo, createRequestOptions(imageInfo), controllerBuilder);
    }

    /**
     * Shows a fixed 240 by 120 dp box with the reload placeholder drawable and makes the view
     * visible.
     */
    private void showReloadPlaceholder() {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        int width = (int) UIUtils.dip2Px(context, 240);
        int height = (int) UIUtils.dip2Px(context, 120);
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        imageView.setLayoutParams(layoutParams);
        GenericDraweeHierarchy draweeHierarchy = imageView.getHierarchy();
        draweeHierarchy.setPlaceholderImage(R.drawable.list_image_reload_placeholder);
        imageView.setHierarchy(draweeHierarchy);
        imageView.setImageURI("");
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the first URL in the image's URL list as a Uri, or null for a null image or a null
     * or empty list.
     */
    private static Uri getFirstImageUri(ImageInfo imageInfo) {
        if (imageInfo != null) {
            List<ImageUrl> imageList = ImageInfo.extractImageUrlList("", imageInfo.mUrlList);
            if (imageList != null && !imageList.isEmpty()) {
                return Uri.parse(imageList.get(0).url);
            }
        }
        return null;
    }

    public static final PointF ZERO_POINT = new PointF(0, 0);
}
