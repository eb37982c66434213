/*
 * Abstract cover container that inflates a subclass layout, finds the background, cover, play,
 * replay and end views, and routes taps to a VideoContentListener. The constructor runs initViews,
 * which calls the subclass getLayoutId and ends with the findViews hook, so subclasses look up
 * extra views there. setVideoData scales the video into the container through calculateSize and
 * asks the subclass for the background size. It then shows the cover with Fresco and, when the
 * scaled video is narrower than the container and shouldFetchCover allows it, fetches the cover,
 * blurs it on a shared single-thread executor and posts it as the background. The view tag holds
 * the current video URI, so late blur results for a rebound view are dropped.
 */
package com.evsaria.superb.video.content;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.image.ImageInfo;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.uikit.base.PlaceholderHelper;
import com.evsaria.android.uikit.image.FastBlur;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.uikit.image.ImageRequestOptions;
import com.evsaria.superb.video.R;
import com.evsaria.superb.video.VideoSizeUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class VideoContentBase extends RelativeLayout {

    /**
     * Static, so all instances share one worker thread and blurs run one at a time in submission
     * order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();//FastBlur 线程池

    /**
     * Scaled cover size from calculateSize, set on each setVideoData.
     */
    protected int videoWidth;
    protected int videoHeight;

    /**
     * Container size: starts as the screen size in initViews and is replaced only by positive
     * values passed to setVideoData.
     */
    protected int totalWidth;
    protected int totalHeight;

    /**
     * Background size from the subclass compute hooks.
     */
    protected int backgroundWidth = 0;
    protected int backgroundHeight = 0;

    protected View backgroundView;
    protected SimpleDraweeView coverView;

    protected ImageView playButton;
    protected View replayView;
    protected ViewGroup endView;

    /**
     * Bound to the looper of the thread that constructed the view, so blur results posted here run
     * on that thread.
     */
    private Handler handler = new Handler();

    /**
     * URI of the bound video, also stored as the view tag; null when bound with a null model.
     */
    private String uri;

    /**
     * Latest pipeline request and subscriber; each loadCover call replaces both.
     */
    private DataSource<CloseableReference<CloseableImage>> dataSource;
    private BaseBitmapDataSubscriber imageSubscriber;

    /**
     * Builds a subscriber that remembers the URI it was requested for, so the result can be
     * matched against the current tag.
     */
    private BaseBitmapDataSubscriber newImageSubscriber(final String requestUri) {
        return new BaseBitmapDataSubscriber() {
        @Override
        public void onNewResultImpl(final Bitmap bitmap) {
            if (bitmap != null) {
                // Blurs on the executor thread that delivered the bitmap, keeping this work off
                // the handler's thread.
                final Bitmap blurred = FastBlur.blur(bitmap, 7);
                if (blurred != null && !blurred.isRecycled()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the result if the view has since been bound to another video
                            // or to none, as happens when views are recycled.
                            if (requestUri != null && requestUri.equals(getTag())) {
                                BitmapDrawable drawable = new BitmapDrawable(blurred);
                                backgroundView.setBackgroundDrawable(drawable);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onFailureImpl(DataSource dataSource) {

        }
        };
    }

    private Context context;

    /**
     * Handles plain clicks from the play and replay views; cover and background taps go through
     * the gesture detectors instead, and each branch does nothing while no listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_video_cover) {
                if (listener != null) {
                    listener.onCoverClick();
                }
            } else if (id == R.id.rl_content_background) {
                if (listener != null) {
                    listener.onBackgroundClick();
                }
            } else if (id == R.id.iv_btn_play) {
                if (listener != null) {
                    listener.onPlayClick();
                }
            } else if (id == R.id.iv_video_replay) {
                if (listener != null) {
                    listener.onReplayClick();
                }
            }
        }
    };

    public VideoContentBase(Context context) {
        super(context);
        // Runs after this class's field initializers, so the handler, click listener and gesture
        // detectors already exist, but before any subclass field initializers.
        initViews();
    }

    public VideoContentBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoContentBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    protected abstract int computeBackgroundWidth(int videoWidth, int videoHeight, int totalWidth, int totalHeight);

    protected abstract int computeBackgroundHeight(int videoWidth, int videoHeight, int totalWidth, int totalHeight);

    protected abstract boolean shouldFetchCover();

    protected abstract int getLayoutId();

    /**
     * Inflates into this view, so the found views are its children; backgroundView and coverView
     * are used here without null checks, so the layout must provide both.
     */
    protected void initViews() {
        context = getContext();
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        backgroundView = findViewById(R.id.rl_content_background);
        replayView = findViewById(R.id.iv_video_replay);

        //检测点击区域
        backgroundView.setClickable(true);
        coverView = (SimpleDraweeView) findViewById(R.id.iv_video_cover);
        coverView.setClickable(true);

        playButton = (ImageView) findViewById(R.id.iv_btn_play);
        if (playButton != null) {
            playButton.setOnClickListener(clickListener);
        }
        if (replayView != null) {
            replayView.setOnClickListener(clickListener);
        }
        // The screen size is the default container until setVideoData receives positive
        // dimensions.
        totalWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        totalHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        if (backgroundView != null) {
            // Taps on the background go to backgroundGestureDetector, which reports confirmed
            // single taps and double taps separately.
            backgroundView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return backgroundGestureDetector.onTouchEvent(event);
                }
            });
        }

        if (coverView != null) {
            coverView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return coverGestureDetector.onTouchEvent(event);
                }
            });
        }
        // Subclass hook, run last so it sees all base views.
        findViews();
    }

    protected void findViews() {
        endView = (ViewGroup) findViewById(R.id.ll_video_end_view);
    }

    /**
     * Binds a video: resolves the size and URI, resets the end view and play button, sizes the
     * background and cover, then loads the cover. A null model gives a 0x0 size and a null URI, so
     * the cover display is skipped.
     */
    public void setVideoData(VideoModel videoModel, int totalWidth, int totalHeight) {
        int videoWidth = 0;
        int videoHeight = 0;
        ImageModel cover = null;
        if (videoModel != null) {
            videoWidth = videoModel.getWidth();
            videoHeight = videoModel.getHeight();
            uri = videoModel.getUri();
            cover = videoModel.getCoverImage();
        }
        uri = videoModel != null ? videoModel.getUri() : null;

        if (totalWidth > 0) {
            this.totalWidth = totalWidth;
        }
        if (totalHeight > 0) {
            this.totalHeight = totalHeight;
        }
        // The tag marks which video this view is bound to; blur callbacks compare against it.
        setTag(uri);

        if (endView != null) {
            endView.setVisibility(INVISIBLE);
        }

        if (playButton != null) {
            playButton.setVisibility(VISIBLE);
        }

        // Arrays are {width, height}; subclasses change the scaling by overriding calculateSize.
        int[] size = calculateSize(new int[]{videoWidth, videoHeight}, new int[]{this.totalWidth, this.totalHeight});
        this.videoWidth = size[0];
        this.videoHeight = size[1];

        backgroundWidth = this.totalWidth;
        backgroundHeight = 0;

        // The subclass decides the background size; the comment and detail views return the
        // container width and min(video height, container height).
        backgroundWidth = computeBackgroundWidth(this.videoWidth, this.videoHeight, this.totalWidth, this.totalHeight);
        backgroundHeight = computeBackgroundHeight(this.videoWidth, this.videoHeight, this.totalWidth, this.totalHeight);

        if (backgroundView != null) {
            ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
            params.width = backgroundWidth;
            params.height = backgroundHeight;
            backgroundView.setLayoutParams(params);
        }

        if (coverView != null) {
            ViewGroup.LayoutParams params = coverView.getLayoutParams();
            params.width = this.videoWidth;
            params.height = this.videoHeight;
            coverView.setLayoutParams(params);

            PlaceholderHelper.INSTANCE.setPlaceholderColor(coverView, uri);
            // The cover is shown only when there is a cover image and the scaled size is positive,
            // with Fresco resizing it to that size.
            if (cover != null && this.videoWidth > 0 && this.videoHeight > 0) { //封面图不为空且  尺寸大于0

                //封面展示
                FrescoHelper.display(coverView, cover.toImageInfo(), ImageRequestOptions.create().setResizeOptions(new ResizeOptions(this.videoWidth, this.videoHeight)), null);
                String coverUrl = ImageInfo.getUrlFromImageInfo(cover.toImageInfo(),
                        !TextUtils.isEmpty(cover.getUri()));

                //当视频尺寸小于容器宽度时， 容器背景显示视频封面
                if (this.videoWidth < this.totalWidth && shouldFetchCover()) {
                    // Fetched only when the cover leaves horizontal space, e.g. a 720-wide scaled
                    // video in a 1080-wide container, and the subclass allows it.
                    loadCover(coverUrl);
                }
            } else {
                coverView.setImageURI("");
            }
        }
    }

    /**
     * The default scaling delegates to scaleToFit; index 0 of the result is the width and index 1
     * the height.
     */
    protected int[] calculateSize(int[] viewSize, int[] containerSize) {
        return VideoSizeUtils.scaleToFit(viewSize, containerSize);
    }

    /**
     * Ignores empty URLs; otherwise starts a decode with auto-rotation and subscribes on the
     * shared executor, tagging the subscriber with the current uri.
     */
    private void loadCover(String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setAutoRotateEnabled(true)
                    .build();
            dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);
            imageSubscriber = newImageSubscriber(uri);
            dataSource.subscribe(imageSubscriber, executor);
        }
    }

    /**
     * Created as a field so it exists before initViews attaches it; each callback returns true and
     * does nothing without a listener.
     */
    GestureDetector backgroundGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener != null) {
                listener.onBackgroundClick();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                listener.onBackgroundDoubleTap(e);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    });

    /**
     * Same as the background detector but reports cover taps.
     */
    GestureDetector coverGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener != null) {
                listener.onCoverClick();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                listener.onCoverDoubleTap(e);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    });

    /**
     * Receives all tap callbacks; may be null, in which case taps are ignored.
     */
    private VideoContentListener listener;

    public void setVideoContentListener(VideoContentListener listener) {
        this.listener = listener;
    }

    public interface VideoContentListener {
        void onCoverClick();

        void onCoverDoubleTap(MotionEvent e);

        void onBackgroundClick();

        void onBackgroundDoubleTap(MotionEvent e);

        void onPlayClick();

        void onReplayClick();
    }

    public void showPlayButton() {
        playButton.setVisibility(VISIBLE);
    }

    /**
     * Uses GONE, unlike the VISIBLE set in setVideoData and the subclasses' INVISIBLE, so the
     * hidden button frees its layout space.
     */
    public void hidePlayButton() {
        playButton.setVisibility(GONE);
    }

    /**
     * No null check: this and showEndView require the layout to contain ll_video_end_view.
     */
    public void hideEndView() {
        endView.setVisibility(GONE);
    }

    public void showEndView() {
        endView.setVisibility(VISIBLE);
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    public View getCoverView() {
        return coverView;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    public int getBackgroundWidth() {
        return backgroundWidth;
    }

    public int getBackgroundHeight() {
        return backgroundHeight;
    }

}
