/*
 * Shows a full-screen, swipeable gallery of the images passed in the launching Intent, growing in
 * from the tapped thumbnail and shrinking back into it on exit. onCreate reads the extras,
 * finishes at once when no image list arrived, then builds the views and pager, whose adapter
 * makes one zoomable page per image, loads it through Fresco and shows the thumbnail's disk-cached
 * bitmap meanwhile. The position field follows the selected page and picks the thumbnail rect the
 * exit animation targets, while each page's view tag carries the placeholder Bitmap or the final
 * ImageInfo that sizes that animation. The save buttons ask for storage permission, then copy a
 * local file or download a remote one into the public Downloads folder. The share button hands the
 * image to the GalleryOpener registered in GalleryService. Analytics events are sent as copies of
 * the incoming bundle with extra keys.
 */
package com.evsaria.android.m_gallery;

import android.Manifest;
import android.animation.Animator;
import android.animation.RectEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.evsaria.android.i_gallery.GalleryOpener;
import com.evsaria.android.i_sharecontroller.ShareStateListener;
import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.m_gallery.geometry.RectUtils;
import com.evsaria.android.m_gallery.widget.GalleryImageView;
import com.evsaria.android.m_gallery.widget.MatrixEvaluator;
import com.evsaria.android.m_gallery.widget.ValueAnimatorBuilder;
import com.evsaria.android.shell.analytics.AppLogHolder;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.uikit.image.ControllerBuilder;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.utils.TaskExecutor;
import com.ss.android.image.zoom.OnViewTapListener;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.permission.PermissionsManager;
import com.ss.android.socialbase.permission.callback.PermissionCallback;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.ImageUrlModel;
import com.evsaria.common.utility.io.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ImageGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String[] imageMimeTypes = {"image/jpeg", "image/gif", "image/png"};
    /**
     * From the only_save extra, default false; when true only the standalone save icon shows and
     * the action bar with download and share stays hidden.
     */
    private boolean onlySave;
    /**
     * Thumbnail models matched to imageModels by index; may be null or shorter, and then those
     * pages get no cached placeholder.
     */
    private List<ImageModel> thumbModels;
    private List<ImageModel> imageModels;
    /**
     * Screen rects of the thumbnails, indexed like imageModels; the enter animation starts from
     * one and the exit animation ends on one, and both are skipped when no rect exists for the
     * position.
     */
    private List<Rect> thumbRects;
    /**
     * Starts from the position extra (default 0) and is kept equal to the selected page by
     * onPageSelected.
     */
    private int position;
    private ViewPager viewPager;
    private TextView pageIndexText;
    private LinearLayout actionBarLayout;
    private ImageView saveImageView;
    private View overlayView;
    /**
     * The pager's primary page, set in setPrimaryItem; getCurrentImageInfo and the exit animation
     * work on it.
     */
    private GalleryImageView currentImageView;
    /**
     * Set once the exit animator starts, so later taps or back presses do not start a second exit.
     */
    private boolean exiting = false;
    /**
     * Base analytics parameters; every event copies it before adding keys, so the original stays
     * unchanged for the next event.
     */
    private Bundle appLogBundle;
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        // ViewPager passes the object instantiateItem returned for the current page, which is
        // always a GalleryImageView, so the cast holds.
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentImageView = (GalleryImageView) object;
        }

        @Override
        public int getCount() {
            // imageModels is non-null here because the adapter is attached only in initViews,
            // which onCreate reaches only after that null check.
            return imageModels.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as its key, so identity is enough.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageModel imageModel = imageModels.get(position);
            final GalleryImageView imageView = new GalleryImageView(ImageGalleryActivity.this);

            // Dragging is turned off for GIF pages; otherwise the listener only records the size
            // and tag, without the request hand-off done for still images.
            if (imageModel.isGif()) {
                imageView.setDragEnabled(false);
                FrescoHelper.display(imageView, imageModel.toImageInfo(), null, ControllerBuilder.create().setDraweeListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        imageView.setImageSize(imageInfo.getWidth(), imageInfo.getHeight());

                        // Sets the tag only when none is present, so a placeholder Bitmap stored
                        // below keeps precedence for getCurrentImageInfo.
                        if (imageView.getTag() == null) {
                            imageView.setTag(imageInfo);
                        }
                    }
                }), true);
            } else {
                // Held in a final local so the listener can read the request list of this same
                // builder once the image is set.
                final ControllerBuilder controllerBuilder = ControllerBuilder.create();
                controllerBuilder.setDraweeListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        imageView.setImageSize(imageInfo.getWidth(), imageInfo.getHeight());

                        if (imageView.getTag() == null) {
                            imageView.setTag(imageInfo);
                        }
                        imageView.getController();
                        AbstractDraweeControllerBuilder draweeControllerBuilder = controllerBuilder.getControllerBuilder();
                        // The instanceof check guards the cast and is also false when the builder
                        // holds no first-available requests, so loadImages is skipped then.
                        if (draweeControllerBuilder != null && draweeControllerBuilder.getFirstAvailableImageRequests() instanceof ImageRequest[]) {
                            imageView.loadImages((ImageRequest[]) draweeControllerBuilder.getFirstAvailableImageRequests());
                        }
                    }
                });
                FrescoHelper.display(imageView, imageModel.toImageInfo(), null, controllerBuilder, true);
            }

            // A single tap anywhere on the page closes the gallery with the same exit path as
            // back.
            imageView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    ImageGalleryActivity.this.exitWithAnimation();
                }
            });

            imageView.setGestureCloseListener(new GalleryImageView.GestureCloseListener() {
                @Override
                public void onClose() {
                    ImageGalleryActivity.this.exitWithAnimation();
                }

                @Override
                public void onScale(float ratio) {
                    // The overlay's alpha follows the ratio the view reports, so the dark
                    // background fades with the gesture.
                    overlayView.setAlpha(ratio);
                }
            });

            // Both the actual image and the placeholder use FIT_CENTER, so the placeholder sits
            // where the final image will appear.
            GenericDraweeHierarchyBuilder hierarchy = new GenericDraweeHierarchyBuilder(getResources());
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

            // A cached thumbnail becomes the placeholder and the tag, giving the exit animation an
            // image size even before the full image has loaded.
            Bitmap cachedBitmap = loadCachedBitmap(position);
            if (cachedBitmap != null) {
                hierarchy.setPlaceholderImage(new BitmapDrawable(getResources(), cachedBitmap)).setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                imageView.setTag(cachedBitmap);
            }

            imageView.setHierarchy(hierarchy.build());
            container.addView(imageView);

            return imageView;
        }
    };

    /**
     * Looks up Fresco's main disk cache with a SimpleCacheKey built from the thumbnail's first URL
     * and decodes the cached file on the calling thread. Returns null when there are no
     * thumbnails, the index is past their end, the URL list is empty, or nothing is cached under
     * that key.
     */
    private Bitmap loadCachedBitmap(int position) {
        if (thumbModels != null && thumbModels.size() > position) {
            File cacheImage = null;

            ImageModel thumbModel = thumbModels.get(position);
            if (thumbModel.getUrlList() != null && thumbModel.getUrlList().size() > 0) {
                FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache()
                        .getResource(new SimpleCacheKey(((ImageUrlModel) thumbModel.getUrlList().get(0)).getUrl()));
                if (resource != null) {
                    cacheImage = resource.getFile();
                }
            }

            if (cacheImage != null) {
                return BitmapFactory.decodeFile(cacheImage.getAbsolutePath());
            }
        }

        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_gallery;
    }

    @Override
    protected int getTransitionType() {
        return 3;
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    /**
     * Gets the shown image's pixel size from the current page's tag. A placeholder Bitmap is also
     * set as the view's drawable and wrapped in an ImageInfo with its width, height and no quality
     * info; an ImageInfo tag is returned as is; any other tag gives null, which makes
     * exitWithAnimation just finish.
     */
    private ImageInfo getCurrentImageInfo() {
        final Bitmap bitmap;
        ImageInfo imageInfo = null;
        if (currentImageView.getTag() instanceof Bitmap) {
            bitmap = (Bitmap) currentImageView.getTag();
            currentImageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));

            imageInfo = new ImageInfo() {
                @Override
                public int getWidth() {
                    return bitmap.getWidth();
                }

                @Override
                public int getHeight() {
                    return bitmap.getHeight();
                }

                @Override
                public QualityInfo getQualityInfo() {
                    return null;
                }
            };
        } else if (currentImageView.getTag() instanceof ImageInfo) {
            imageInfo = (ImageInfo) currentImageView.getTag();
        }

        return imageInfo;
    }

    /**
     * Finishes at once when the current page has no thumbnail rect or no known image size.
     * Otherwise, unless an exit is running, it hides the action bar and animates the view's draw
     * matrix and clip rect together towards the thumbnail over 180 ms while the overlay fades out
     * over 100 ms; the activity finishes when the animator ends, cancels or repeats.
     */
    private void exitWithAnimation() {
        ImageInfo imageInfo = getCurrentImageInfo();

        if (thumbRects == null || thumbRects.size() <= position || imageInfo == null) {
            finish();
            return;
        }

        if (!exiting) {
            actionBarLayout.setVisibility(View.GONE);

            Rect srcRect = currentImageView.getViewRect();

            // dstRect comes from the view rect and the image's pixel size via
            // RectUtils.scaleCentered, rounded to an integer Rect; it is where the clip starts and
            // what finalScale compares with the thumbnail.
            Rect dstRect = RectUtils.toRect(new RectF(RectUtils.scaleCentered(srcRect, imageInfo.getWidth(), imageInfo.getHeight())));
            Rect thumbRect = thumbRects.get(position);

            // Shrink and move the shown image back onto its thumbnail
            Matrix startMatrix = new Matrix(currentImageView.getDrawMatrix());
            Matrix endMatrix = new Matrix();
            // Taking the larger ratio makes the scaled image cover the thumbnail on both axes, and
            // the clip rect trims the rest. Example: thumbnail 200x100 and dstRect 1080x720 give
            // ratios 0.185 and 0.139, so 0.185, and the image shrinks to about 200x133.
            float finalScale = Math.max((float) thumbRect.width() / dstRect.width(), (float) thumbRect.height() / dstRect.height());
            float srcWidth = finalScale * srcRect.width();
            float srcHeight = finalScale * srcRect.height();
            endMatrix.postScale(finalScale, finalScale);
            // Scale about the origin, then shift so the scaled view rect is centred on the
            // thumbnail. Example: view at left 0 and 1080 wide, scale 0.185 gives 200 wide; with
            // thumbnail centre x 300 the shift is 300 - 100 - 0 = 200, so it spans 200 to 400.
            endMatrix.postTranslate(thumbRect.centerX() - srcWidth / 2 - srcRect.left, thumbRect.centerY() - srcHeight / 2 - srcRect.top);
            MatrixEvaluator matrixEvaluator = new MatrixEvaluator();
            RectEvaluator rectEvaluator = new RectEvaluator();
            // Each frame's animated value is a Map keyed by the evaluator instances, which is why
            // the update listener looks values up by matrixEvaluator and rectEvaluator.
            ValueAnimator animator = new ValueAnimatorBuilder.Builder().addEvaluator(matrixEvaluator, startMatrix, endMatrix).addEvaluator(rectEvaluator, dstRect, thumbRect).build();
            animator.setDuration(180);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Map<Object, Object> map = (Map<Object, Object>) valueAnimator.getAnimatedValue();
                    Matrix matrix = (Matrix) map.get(matrixEvaluator);
                    Rect clipRect = (Rect) map.get(rectEvaluator);
                    // Copies the interpolated matrix into the view's draw matrix, clips to the
                    // interpolated rect and redraws, so image and clip shrink together.
                    currentImageView.getDrawMatrix().set(matrix);
                    currentImageView.setClipRect(clipRect);
                    currentImageView.invalidate();
                }
            });
            // Finishing on end, cancel and repeat makes the activity close whichever way the
            // animator stops.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    exiting = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    finish();
                }
            });
            animator.start();

            // An AlphaAnimation does not keep its end state by default, so the background is made
            // transparent when it ends; otherwise the overlay would show fully opaque again.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.f, 0);
            alphaAnimation.setDuration(100);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    overlayView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            overlayView.startAnimation(alphaAnimation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read first: initViews uses imageModels, position and onlySave.
        readIntentExtras();

        if (imageModels == null) {
            finish();
            return;
        }

        initViews();

        // Runs the enter animation only when a thumbnail rect exists for the start page; posting
        // it to the pager defers it until after onCreate returns.
        if (thumbRects != null && position < thumbRects.size()) {
            final Rect thumbRect = thumbRects.get(position);
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    startEnterAnimation(thumbRect);
                }
            });
        }
    }

    /**
     * Animates the whole pager from the thumbnail's size relative to the screen up to full size,
     * moving from the thumbnail's top-left corner to 0,0, over 240 ms, and fades the overlay in
     * over 100 ms. The scale pivots at the top-left by default. Example: a 270x480 thumbnail on a
     * 1080x1920 display starts at scale 0.25 on both axes.
     */
    private void startEnterAnimation(Rect rect) {
        if (rect != null) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setDuration(240);
            animationSet.setInterpolator(new DecelerateInterpolator(1.5f));

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            android.view.Display display = windowManager.getDefaultDisplay();
            display.getMetrics(dm);

            Animation scaleAnimation = new ScaleAnimation((float) rect.width() / dm.widthPixels, 1.f, (float) rect.height() / dm.heightPixels, 1.f);
            animationSet.addAnimation(scaleAnimation);

            Animation translateAnimation = new TranslateAnimation(rect.left, 0, rect.top, 0);
            animationSet.addAnimation(translateAnimation);

            viewPager.startAnimation(animationSet);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.f);
            alphaAnimation.setDuration(100);
            findViewById(R.id.v_overlay).startAnimation(alphaAnimation);
        }
    }

    /**
     * Wires the save icon, download and share buttons to onClick, shows either the save icon or
     * the action bar, writes the 1-based page counter and opens the pager on the start position.
     */
    private void initViews() {
        actionBarLayout = (LinearLayout) findViewById(R.id.ll_action_bar);
        saveImageView = (ImageView) findViewById(R.id.iv_save_image);
        saveImageView.setOnClickListener(this);

        if (onlySave) {
            actionBarLayout.setVisibility(View.GONE);
            saveImageView.setVisibility(View.VISIBLE);
        } else {
            actionBarLayout.setVisibility(View.VISIBLE);
            saveImageView.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_download).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        pageIndexText = (TextView) findViewById(R.id.txt_page_index);
        pageIndexText.setText(getString(R.string.image_gallery_page_index, position + 1, imageModels.size()));

        viewPager = (ViewPager) findViewById(R.id.vp_image_gallery);
        viewPager.setAdapter(pagerAdapter);
        // The page listener is added after the start page is set, so the counter written above is
        // the only text set for the initial page.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(this);

        // Assigned last; the gesture scale callback and the exit animation both use it.
        overlayView = findViewById(R.id.v_overlay);
    }

    /**
     * Reads the images, optional thumbnails and thumbnail rects, the start position (default 0),
     * the only_save flag and the analytics bundle. A pic_full_screen event goes out only when the
     * image list covers the position and a bundle was passed, with pic_type gif or pic from the
     * shown image.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            thumbModels = (List<ImageModel>) intent.getSerializableExtra("thumbs");
            imageModels = (List<ImageModel>) intent.getSerializableExtra("images");
            position = intent.getIntExtra("position", 0);
            onlySave = intent.getBooleanExtra("only_save", false);
            thumbRects = intent.getParcelableArrayListExtra("thumb_rects");
            appLogBundle = intent.getBundleExtra("__bundle_app_log_key_");

            if (imageModels != null && position < imageModels.size() && appLogBundle != null) {
                Bundle newAppLogBundle = new Bundle(appLogBundle);
                newAppLogBundle.putString("event_belong", "cell_view");
                newAppLogBundle.putString("event_type", "click");
                newAppLogBundle.putString("event_module", "cell");
                newAppLogBundle.putString("event_page", "cell_detail");
                newAppLogBundle.putString("pic_type", imageModels.get(position).isGif() ? "gif" : "pic");
                newAppLogBundle.putString("uri", imageModels.get(position).getUri());
                AppLogHolder.getInstance().onEventBundle("pic_full_screen", newAppLogBundle);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps position equal to the shown page, so the exit animation targets that page's
        // thumbnail.
        this.position = position;
        pageIndexText.setText(getString(R.string.image_gallery_page_index, position + 1, imageModels.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Both save controls use the current page's first download URL when the download list is
     * non-empty, else its first display URL. Share does nothing when no GalleryOpener is
     * registered; its listener logs a share event with the chosen channel, and pic_type emoji for
     * GIF share params, else pic.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_save_image || id == R.id.btn_download) {
            ImageModel imageModel = imageModels.get(viewPager.getCurrentItem());
            if (imageModel.getDownloadList() != null && imageModel.getDownloadList().size() > 0) {
                requestSaveImage(((ImageUrlModel) imageModel.getDownloadList().get(0)).getUrl());
            } else {
                requestSaveImage(((ImageUrlModel) imageModel.getUrlList().get(0)).getUrl());
            }
        } else if (id == R.id.btn_share) {
            GalleryOpener galleryOpener = GalleryService.getGalleryService();
            if (galleryOpener != null) {
                galleryOpener.openGallery(this, imageModels.get(viewPager.getCurrentItem()), new ShareStateListener() {
                    @Override
                    public void onItemStateChanged(ShareItem shareItem, boolean popUp, int position) {
                        if (appLogBundle != null && shareItem != null) {
                            Bundle newAppLogBundle = new Bundle(appLogBundle);
                            newAppLogBundle.putString("event_belong", "cell_interact");
                            newAppLogBundle.putString("event_type", "click");
                            newAppLogBundle.putString("event_module", "cell");
                            newAppLogBundle.putString("event_page", "cell_detail");
                            newAppLogBundle.putString("platform", shareItem.getChannelName());
                            newAppLogBundle.putString("share_type", "cell");
                            newAppLogBundle.putString("pic_type", shareItem.getShareParams().isGif() ? "emoji" : "pic");
                            AppLogHolder.getInstance().onEventBundle("share", newAppLogBundle);
                        }
                    }

                    @Override
                    public void onPanelVisibilityChanged(boolean visibilityChanged) {

                    }

                    @Override
                    public void onItemSelected(ShareItem shareItem) {

                    }
                });
            }
        }

    }

    /**
     * The save runs only when WRITE_EXTERNAL_STORAGE is granted; denial does nothing. The download
     * event is logged right after the request is made, whatever the permission result.
     */
    private void requestSaveImage(final String url) {
        PermissionsManager.with(this).request(new PermissionCallback() {
            @Override
            public void onGranted(String... pm) {
                saveImage(url);
            }

            @Override
            public void onDenied(String... pm) {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (appLogBundle != null) {
            Bundle newAppLogBundle = new Bundle(appLogBundle);
            newAppLogBundle.putString("event_belong", "cell_interact");
            newAppLogBundle.putString("event_type", "click");
            newAppLogBundle.putString("event_module", "cell");
            newAppLogBundle.putString("event_page", "cell_detail");
            AppLogHolder.getInstance().onEventBundle("download", newAppLogBundle);
        }
    }

    /**
     * Saves into the public Downloads folder under the URL's last path segment. A file: URI is
     * copied on a background executor, choosing a free name first; any other URI goes through
     * Downloader, with its listener on the main thread.
     */
    private void saveImage(String url) {
        Uri uri = Uri.parse(url);
        if (uri == null) return;
        final String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        final String fileName = uri.getLastPathSegment();
        if ("file".equals(uri.getScheme())) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    long index = 1;
                    File targetFile = new File(directory, fileName);
                    // Pick a name that is not taken yet in the downloads folder
                    while (targetFile.exists() && targetFile.isFile()) {
                        // Example: if "a.jpg" exists, the next tries are "_(1)a.jpg", then
                        // "_(2)a.jpg", and so on until a name is free.
                        targetFile = new File(directory, String.format(Locale.getDefault(), "_(%d)%s", index, fileName));
                        index++;
                    }
                    // After a successful copy the media scanner is told about the file so gallery
                    // apps list it; toasts are posted to the main looper because this runs on an
                    // executor thread.
                    if (FileUtils.copyFile(uri.getPath(), targetFile.getParent(), targetFile.getName())) {
                        MediaScannerConnection.scanFile(ImageGalleryActivity.this, new String[]{targetFile.getAbsolutePath()}, null, null);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showResourceDefault(ImageGalleryActivity.this, R.string.image_gallery_save_success);
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showResourceDefault(ImageGalleryActivity.this, R.string.image_gallery_save_failed);
                            }
                        });
                    }

                }
            });
        } else {
            Downloader.with(this)
                    .url(url)
                    .name(fileName)
                    .savePath(directory)
                    .mainThreadListener(new AbsDownloadListener() {
                        @Override
                        public void onSuccessed(DownloadInfo downloadInfo) {
                            File targetFile = new File(downloadInfo.getTargetFilePath());

                            // Add the extension matching the image content when the name has none
                            if (TextUtils.isEmpty(FileUtils.getExtension(targetFile.getName()))) {
                                // Only GIF, JPG and PNG add an extension; any other type leaves
                                // the name as is. Example: "photo" found to be PNG becomes
                                // "photo.png".
                                FileUtils.ImageType imageType = FileUtils.getImageType(targetFile);

                                switch (imageType) {
                                    case GIF:
                                        File newFile = new File(targetFile.getAbsolutePath() + ".gif");
                                        targetFile.renameTo(newFile);
                                        targetFile = newFile;
                                        break;
                                    case JPG:
                                        newFile = new File(targetFile.getAbsolutePath() + ".jpg");
                                        targetFile.renameTo(newFile);
                                        targetFile = newFile;
                                        break;
                                    case PNG:
                                        newFile = new File(targetFile.getAbsolutePath() + ".png");
                                        targetFile.renameTo(newFile);
                                        targetFile = newFile;
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // Scans the final path, renamed or not, so the media store records the
                            // file under its real name.
                            MediaScannerConnection.scanFile(ImageGalleryActivity.this, new String[]{targetFile.getAbsolutePath()}, null, null);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showResourceDefault(ImageGalleryActivity.this, R.string.image_gallery_save_success);
                                }
                            });
                        }

                        @Override
                        public void onFailed(DownloadInfo downloadInfo, BaseException e) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showResourceDefault(ImageGalleryActivity.this, R.string.image_gallery_save_failed);
                                }
                            });
                        }
                    })
                    .download();
        }
    }
}
