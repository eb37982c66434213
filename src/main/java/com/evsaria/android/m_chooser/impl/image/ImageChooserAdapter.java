/*
 * Shows a pageable, full-screen view of each chooser model's local image file, with one view per
 * page built through Fresco. Callers append models with addModels, which also notifies the pager.
 * instantiateItem delegates to createItemView, which requests the file downscaled to a
 * screen-width square. Models of type 2 get a plain drawee view that starts any animation; all
 * others get a zoomable view that is told the decoded image size. Both view kinds pass taps to the
 * optional ImageClickListener, and each page view also serves as its own page key.
 */
package com.evsaria.android.m_chooser.impl.image;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.image.zoomable.OnViewTapListener;
import com.ss.android.image.zoomable.ZoomableImageView;
import com.evsaria.android.i_chooser.IChooserModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageChooserAdapter extends PagerAdapter {
    /**
     * Only addModels changes this list, and only by appending, so a position stays valid once it
     * is reached.
     */
    private List<IChooserModel> models = new ArrayList<>();
    private Context context;
    /**
     * Read once at construction and used for both resize dimensions, so a later rotation does not
     * change the decode size.
     */
    private int screenWidth;
    private ImageClickListener imageClickListener;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The returned view doubles as the page key that isViewFromObject compares by identity and
        // that destroyItem removes.
        return createItemView(container, position);
    }

    public ImageChooserAdapter(Context context, ImageClickListener listener) {
        this.context = context;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.imageClickListener = listener;
    }

    /**
     * With no listener, taps do nothing, because both tap handlers check for null before calling
     * it.
     */
    public ImageChooserAdapter(Context context) {
        this(context, null);
    }

    public void addModels(List<IChooserModel> models) {
        this.models.addAll(models);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    /**
     * The position must be below getCount(), since models.get throws otherwise. This method adds
     * the view to the container itself, so a caller must not add it a second time.
     */
    public View createItemView(ViewGroup container, int position) {
        IChooserModel model = models.get(position);
        // With a 1080-pixel-wide screen, the request asks for about 1080 x 1080, so a much larger
        // photo is decoded downsampled rather than at full resolution.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(
                        Uri.fromFile(new File(model.getFilePath())))
                .setResizeOptions(new ResizeOptions(screenWidth, screenWidth))
                .build();
        View itemView;
        // 类型 2 为动图，使用普通 SimpleDraweeView 播放
        if (model.getType() == 2) {
            itemView = createImageView(container, imageRequest);
        } else {
            itemView = createZoomableView(container, imageRequest);
        }
        // PagerAdapter expects instantiateItem to attach the page, and destroyItem later detaches
        // this same view.
        container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return itemView;
    }

    private View createImageView(ViewGroup container, ImageRequest imageRequest) {
        SimpleDraweeView imageView = new SimpleDraweeView(container.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        final PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setOldController(imageView.getController());
        controllerBuilder.setImageRequest(imageRequest);
        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String imageRequest, ImageInfo imageInfo, Animatable anim) {
                // An Animatable is passed only for animated results, so starting it makes the
                // animation play without user action, and still images skip this step.
                if (anim != null) {
                    anim.start();
                }
            }
        });
        imageView.setController(controllerBuilder.build());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageClickListener != null) {
                    imageClickListener.onImageClick();
                }
            }
        });
        return imageView;
    }

    private View createZoomableView(ViewGroup container, ImageRequest imageRequest) {
        final ZoomableImageView mZoomableView = new ZoomableImageView(container.getContext());
        mZoomableView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setOldController(mZoomableView.getController());
        controllerBuilder.setImageRequest(imageRequest);
        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String imageRequest, ImageInfo imageInfo, Animatable anim) {
                // Once the final image arrives, its pixel size is passed to the zoomable view,
                // because the request alone does not carry the decoded width and height.
                mZoomableView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
        mZoomableView.setController(controllerBuilder.build());
        // The zoomable view reports taps through its own tap listener rather than through
        // setOnClickListener.
        mZoomableView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (imageClickListener != null) {
                    imageClickListener.onImageClick();
                }
            }
        });
        return mZoomableView;
    }

    public IChooserModel getModel(int position) {
        // A position past the end yields null instead of an exception, but a negative position
        // still throws from get.
        return position < models.size() ? models.get(position) : null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    interface ImageClickListener {
        void onImageClick();
    }
}
