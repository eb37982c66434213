/*
 * Implements the share service: it stores a text source and share info, then hands out builders
 * that collect share items, option actions and handlers. The builders pass these, with a shared
 * single-thread executor and a URL cache text formatter, to a ShareContentService.
 * setShareTextSource must be called with a non-null source before createOptionBuilder.
 * createShareContext exposes the stored text source to the share registry as a ShareContext tied
 * to an activity.
 */
package com.evsaria.android.m_sharecontroller.service;

import android.app.Activity;

import com.evsaria.android.i_sharecontroller.IBaseShareService;
import com.evsaria.android.i_sharecontroller.OptionBuilder;
import com.evsaria.android.i_sharecontroller.ShareLauncher;
import com.evsaria.android.i_sharecontroller.ShareStateListener;
import com.evsaria.android.i_sharecontroller.config.ShareInfo;
import com.evsaria.android.i_sharecontroller.config.ShareTextFormatter;
import com.evsaria.android.i_sharecontroller.config.ShareTextSource;
import com.evsaria.android.i_sharecontroller.config.ShareViewProvider;
import com.evsaria.android.i_sharecontroller.model.OptionAction;
import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.m_sharecontroller.cache.ShareUrlCache;
import com.evsaria.android.m_sharecontroller.dialog.ShareDialog;
import com.evsaria.android.share.registry.ShareContext;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ShareServiceImpl implements IBaseShareService {
    private ShareInfo shareInfo;

    /**
     * Only the first call on an instance takes effect, even if it passes null; the source is
     * static, so a fresh instance's first call replaces it for all instances.
     */
    @Override
    public void setShareTextSource(ShareTextSource textSource) {
        if (!mInitialized) {
            sShareContext = textSource;
            mInitialized = true;
        }
    }

    @Override
    public void setShareInfo(ShareInfo info) {
        shareInfo = info;
    }


    private static ShareTextSource sShareContext;

    private boolean mInitialized = false;

    /**
     * Throws before any setShareTextSource call, or when that call passed null.
     */
    @Override
    public OptionBuilder createOptionBuilder(Activity activity) {
        if (!mInitialized) {
            throw new IllegalStateException("must call init() before build share request");
        } else if (sShareContext == null) {
            throw new IllegalStateException("shareContext must not be null");
        }
        // Each builder gets the shareInfo current at creation; a later setShareInfo does not reach
        // it.
        return new ShareRequestBuilder(activity).setExecutor(mExecutor).setShareInfo(shareInfo);
    }

    /**
     * One worker and an unbounded queue run share tasks one at a time in submission order, shared
     * by every builder of this instance.
     */
    private Executor mExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static class ShareRequestBuilder implements OptionBuilder {

        private Activity mActivity;
        private OptionAction.OptionActionType[] mActionTypes;
        private OptionAction.ActionHandler mOptionActionListener;
        private ShareTextFormatter mProvider;
        private ShareLauncher mShareListener;
        private ShareViewProvider mShareTypeProvider;
        private Executor mExecutor;
        private ShareInfo mCallback;

        /**
         * Static, so one ShareUrlCache serves all builders once created.
         */
        private static ShareTextFormatter sDefaultProvider;

        public ShareRequestBuilder(Activity activity) {
            this.mActivity = activity;
        }

        public ShareRequestBuilder setExecutor(Executor executor) {
            this.mExecutor = executor;
            return this;
        }

        public OptionBuilder setShareInfo(ShareInfo callback) {
            this.mCallback = callback;
            return this;
        }

        @Override
        public OptionBuilder setOptionActions(OptionAction.OptionActionType[] actionTypes) {
            this.mActionTypes = actionTypes;
            return this;
        }


        @Override
        public OptionBuilder addOptionHandler(OptionAction.ActionHandler optionActionListener) {
            this.mOptionActionListener = optionActionListener;
            return this;
        }

        @Override
        public void attachItems(ShareStateListener listener, ShareItem... items) {

            ShareTextFormatter provider = resolveProvider();
            // The first call creates a ShareDialog over its items and action types; later calls on
            // the same builder reuse that dialog, even with different items.
            if (this.mShareListener == null) {
                this.mShareListener = new ShareDialog(this.mActivity, items, this.mActionTypes,
                        this.mOptionActionListener);
            }
            ShareContentService contentAgent = new ShareContentService(mActivity, listener);

            contentAgent.shareManager = this.mShareListener;
            contentAgent.models = items;
            contentAgent.downloader = provider;
            contentAgent.containerProvider = this.mShareTypeProvider;
            contentAgent.executor = this.mExecutor;
            contentAgent.shareConfig = mCallback;
            // share() starts only after every field has been assigned.
            contentAgent.share();

        }

        /**
         * Unlike attachItems, no dialog is created here, so shareManager is null unless
         * attachItems ran first on this builder; the single model is set as current instead of
         * share() being called.
         */
        @Override
        public void attachItem(ShareStateListener callback, ShareItem model) {
            ShareTextFormatter provider = this.resolveProvider();
            ShareContentService contentAgent = new ShareContentService(
                    mActivity, callback);
            contentAgent.shareManager =this.mShareListener;
            contentAgent.models = new ShareItem[] {model};
            contentAgent.downloader = provider;
            contentAgent.containerProvider = this.mShareTypeProvider;
            contentAgent.executor = this.mExecutor;
            contentAgent.shareConfig = mCallback;
            contentAgent.setCurrentModel(model);

        }

        /**
         * Lazily creates the shared default from the application context, since a static field
         * holding the activity would outlive it; mProvider has no setter here, so the default is
         * always returned.
         */
        private ShareTextFormatter resolveProvider() {
            if (sDefaultProvider == null) {
                sDefaultProvider = new ShareUrlCache(mActivity.getApplicationContext());
            }
            if (this.mProvider == null) {
                this.mProvider = sDefaultProvider;
            }

            return this.mProvider;
        }


    }

    /**
     * Each getter reads the static text source at call time, so it reflects the latest source and
     * throws NullPointerException if none was set.
     */
    static ShareContext createShareContext(final Activity activity) {
        ShareContext shareContext = new ShareContext() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public String getTitle() {
                return sShareContext.getTitleText();
            }

            @Override
            public String getContent() {
                return sShareContext.getContentText();
            }

            @Override
            public String getLink() {
                return sShareContext.getLinkUrlText();
            }

            @Override
            public String getImageUrl() {
                return sShareContext.getImageUrlText();
            }
        };
        return shareContext;
    }
}
