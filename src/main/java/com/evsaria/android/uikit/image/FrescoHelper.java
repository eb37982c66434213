/*
 * Loads images into SimpleDraweeView widgets through Fresco. display() turns the URL list of an
 * ImageInfo into an ordered array of requests, wraps any listener already on the builder in one
 * that forwards every event and also reports load time to a single static callback, then attaches
 * the new controller, reusing the view's old one. When tap-to-retry is enabled, the attached
 * controller's retry manager is replaced through reflection.
 */
package com.evsaria.android.uikit.image;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.components.RetryManager;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.image.ImageInfo;
import com.ss.android.image.ImageUrl;
import com.evsaria.common.utility.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class FrescoHelper {
    /**
     * One callback shared by every display call; listeners read it when an event arrives, so
     * replacing it affects loads already in flight.
     */
    private static LoadCallback loadCallback;

    public interface LoadCallback {
        void onLoadFinished(boolean success, long duration);
    }

    public static void display(SimpleDraweeView view, ImageInfo imageInfo) {
        display(view, imageInfo, null, null);
    }

    public static void display(SimpleDraweeView view, ImageInfo imageInfo, ImageRequestOptions imageRequestOptions, ControllerBuilder listener) {
        display(view, imageInfo, imageRequestOptions, listener, false);
    }

    public static void display(SimpleDraweeView view, ImageInfo imageInfo, ImageRequestOptions imageRequestOptions, ControllerBuilder listener, boolean needRetry) {
        AbstractDraweeControllerBuilder builder;
        // Nothing happens for a null view or image info; the view keeps whatever it showed.
        if (view == null || imageInfo == null) {
            return;
        }
        // Without a ControllerBuilder a fresh Fresco builder is used; otherwise its build()
        // applies the stored listener, which is picked up below.
        if (listener == null) {
            builder = Fresco.newDraweeControllerBuilder();
        } else {
            AbstractDraweeControllerBuilder controllerBuilder = listener.build();
            builder = controllerBuilder;
        }
        ImageRequest[] requests = buildRequests(imageRequestOptions, imageInfo);
        // With no usable URL the view is given an empty URI and no controller is built.
        if (requests == null || requests.length == 0) {
            view.setImageURI("");
            return;
        }
        // Fresco shows the first request that can be satisfied, in list order; with true it checks
        // caches for all of them before any network fetch.
        builder.setFirstAvailableImageRequests(requests, true);
        // Captured before the builder's listener is replaced, so the wrapper can forward each
        // event to it.
        final ControllerListener controllerListener = builder.getControllerListener();
        builder.setControllerListener(new BaseControllerListener() {
            // Cleared after the first successful load so it is reported only once.
            long loadStart = System.currentTimeMillis();

            @Override
            public void onFinalImageSet(String id, Object info, Animatable animatable) {
                if (controllerListener != null) {
                    controllerListener.onFinalImageSet(id, info, animatable);
                }
                if (FrescoHelper.loadCallback != null && loadStart != 0L) {
                    long delta = System.currentTimeMillis() - loadStart;
                    Logger.e("FrescoHelper", "image load $success and start load timestamp is " + loadStart + "|duration=" + delta);
                    FrescoHelper.loadCallback.onLoadFinished(true, System.currentTimeMillis() - loadStart);
                    loadStart = 0L;
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (controllerListener != null) {
                    controllerListener.onFailure(id, throwable);
                }
                if (FrescoHelper.loadCallback != null) {
                    FrescoHelper.loadCallback.onLoadFinished(false, System.currentTimeMillis() - loadStart);
                }
            }

            @Override
            public void onIntermediateImageSet(String id, Object info) {
                if (controllerListener != null) {
                    controllerListener.onIntermediateImageSet(id, info);
                }
            }

            @Override
            public void onSubmit(String id, Object callerContext) {
                if (controllerListener != null) {
                    controllerListener.onSubmit(id, callerContext);
                }
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
                if (controllerListener != null) {
                    controllerListener.onIntermediateImageFailed(id, throwable);
                }
            }

            @Override
            public void onRelease(String id) {
                if (controllerListener != null) {
                    controllerListener.onRelease(id);
                }
            }
        });
        // The old controller lets Fresco reuse it, tap-to-retry follows needRetry, and the Fresco
        // builder's build() creates the controller that is attached.
        view.setController(builder.setOldController(view.getController()).setTapToRetryEnabled(needRetry).build());
        // When tap-to-retry is on the new controller's retry manager is swapped for NoRetry.
        if (builder.getTapToRetryEnabled()) {
            disableRetry(view);
        }
    }

    /**
     * Never returns null: a null ImageInfo, an empty URL list, no extracted entries or only empty
     * URLs all give an empty array. Requests keep the extracted order and are built with Fresco
     * defaults or the given options; for example three entries with one empty URL give two
     * requests.
     */
    public static ImageRequest[] buildRequests(ImageRequestOptions imageRequestOptions, ImageInfo imageInfo) {
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.mUrlList)) {
            List<ImageUrl> urlInfoList = ImageInfo.extractImageUrlList("", imageInfo.mUrlList);
            if (urlInfoList != null && !urlInfoList.isEmpty()) {
                List<ImageRequest> imageRequestList = new ArrayList<>();
                for (ImageUrl urlInfo : urlInfoList) {
                    if (!TextUtils.isEmpty(urlInfo.url)) {
                        Uri resourceUri = Uri.parse(urlInfo.url);
                        ImageRequest request = imageRequestOptions == null ? ImageRequestBuilder.newBuilderWithSource(resourceUri).build() : ImageRequestOptions.buildRequest(imageRequestOptions, resourceUri).build();
                        imageRequestList.add(request);
                    }
                }
                return imageRequestList.isEmpty() ? new ImageRequest[0] : (ImageRequest[]) imageRequestList.toArray(new ImageRequest[imageRequestList.size()]);
            }
            return new ImageRequest[0];
        }
        return new ImageRequest[0];
    }

    /**
     * Calls the controller's setRetryManager through reflection with a NoRetry instance; if the
     * method cannot be found or invoked the exception is swallowed and the controller keeps its
     * retry manager.
     */
    public static void disableRetry(SimpleDraweeView dv) {
        DraweeController controller;
        if (dv != null && (controller = dv.getController()) != null && (controller instanceof AbstractDraweeController)) {
            try {
                Method method = AbstractDraweeController.class.getDeclaredMethod("setRetryManager", RetryManager.class);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(controller, new NoRetry());
                }
            } catch (NoSuchMethodException noSuchMethodException) {
            } catch (InvocationTargetException invocationTargetException) {
            } catch (IllegalAccessException illegalAccessException) {
            }
        }
    }

    /**
     * Replaces the shared callback; passing null stops load-time reporting.
     */
    public static void setLoadCallback(LoadCallback callback) {
        loadCallback = callback;
    }
}
