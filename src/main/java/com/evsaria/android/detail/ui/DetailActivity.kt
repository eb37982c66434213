/*
 * Hosts the detail screen. It reads item_id from the intent and asks ItemViewModel for the cached
 * item. When the item arrives, it places either a web fragment or a content fragment in the
 * content frame, passing intent extras as arguments. As a VideoHost, it attaches the shared video
 * player to the top video holder on resume and detaches it on stop. Back presses go to the content
 * fragment when that fragment implements IFragmentBackPressed.
 */
package com.evsaria.android.detail.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.evsaria.android.detail.R
import com.evsaria.android.detail.viewmodel.ItemViewModel
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem
import com.evsaria.android.mi.feed.repo.bean.cell.ImageFeedItem
import com.evsaria.android.uikit.base.BaseActivity
import com.evsaria.android.uikit.base.IFragmentBackPressed
import com.evsaria.superb.video.playback.VideoPlayerManager
import com.evsaria.superb.video.ui.ProgressControllerListener
import com.evsaria.superb.video.ui.VideoControllerView2
import com.evsaria.superb.video.view2.VideoHost
import com.ss.android.i_videoplay.config.PlayerOption
import com.ss.android.i_videoplay.service.PlayerEnvCallback

class DetailActivity : BaseActivity(), VideoHost {
    private var contentFragment: Fragment? = null
    private var currentFeedItem: FeedItem? = null
    private var itemId: Long = 0L
    private lateinit var itemViewModel: ItemViewModel
    private lateinit var rootView: RelativeLayout
    private lateinit var mVideoRootView: FrameLayout

    /**
     * Built lazily from the application context, so every onResume setup reuses the same
     * controller instance.
     */
    private val mVideoController: PlayerEnvCallback by lazy {
        ProgressControllerListener(VideoControllerView2(applicationContext))
    }

    private val mSurfaceViewOption: PlayerOption by lazy {
        PlayerOption.Builder().build()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView = findViewById(R.id.activity_root_view)!!
        mVideoRootView = findViewById(R.id.top_video_holder)!!
        // The id must be read before initViewModel, because the view-model factory is built with
        // itemId; a missing extra gives -1.
        readItemIdFromIntent()
        initViewModel()
    }

    override fun onResume() {
        super.onResume()
        // The player environment is bound again on each resume and released in onStop, so the
        // player follows the visible activity.
        VideoPlayerManager.getInstance()
            .setUpEnv(this, mVideoRootView, getVideoController(), getVideoOption())
        VideoPlayerManager.getInstance().syncPosition()
    }

    override fun onStop() {
        super.onStop()
        VideoPlayerManager.getInstance().cleanEnv(this)
    }

    private fun readItemIdFromIntent() {
        intent?.run {
            itemId = getLongExtra("item_id", -1)
        }
    }

    /**
     * 初始化viewModel
     */
    private fun initViewModel() {
        itemViewModel = ViewModelProviders.of(
            this, ItemViewModel.Companion.ItemFactory(
                itemId
            )
        ).get(ItemViewModel::class.java)
        // The pair's second value picks the case. 1 with an item shows it, and 1 without an item
        // asks the view model to refresh from the database. 3 shows whatever item is given, even
        // null. Any other value is ignored.
        itemViewModel.itemLiveData.observe(this, object : Observer<Pair<FeedItem?, Int>> {
            override fun onChanged(it: Pair<FeedItem?, Int>?) {
                if (it != null) {
                    when (it.second) {

                        1 -> {
                            val first = it.first
                            if (first != null) {
                                //初始化
                                setCurrentFeedItem(first)
                                //展示首次详情页
                                showContentFragment()
                            } else {
                                itemViewModel.refreshItemFromDb()
                            }
                        }
                        3 -> {
                            setCurrentFeedItem(it.first)
                            showContentFragment()
                        }
                    }

                }

            }

        })
        // Starts the first load, which feeds the observer above.
        itemViewModel.loadCachedItem()
    }

    fun setCurrentFeedItem(feedItem: FeedItem?) {
        this.currentFeedItem = feedItem
    }

    /**
     * 展示首次详情页
     */
    private fun showContentFragment() {
        // Makes currentFeedItem non-null before the !! below: a missing item, or one with status 2
        // or 3, is replaced by a placeholder.
        ensureCurrentFeedItem()
        // itemType 3 picks DetailWebFragment; any other type, including the placeholder's 1, picks
        // DetailContentFragment.
        contentFragment = if (currentFeedItem!!.itemType == 3) {
            DetailWebFragment()
        } else {
            DetailContentFragment()
        }
        contentFragment?.arguments = buildFragmentArguments()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.detail_content_frame_layout, contentFragment!!)
        // commitAllowingStateLoss lets the replacement go through without throwing when state has
        // already been saved.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 设置默认参数
     */
    private fun buildFragmentArguments(): Bundle {
        val args = Bundle()
        intent?.run {
            //解析参数
            val itemId = getLongExtra("item_id", -1)
            // When the caller supplied detail_input_params, it is passed on unchanged and
            // gd_ext_json is not copied. Otherwise a bundle is built from the separate comment
            // extras, with detail_comment_id read from sticker_commentids and defaulting to -1.
            var args2 = getBundleExtra("detail_input_params")
            if (args2 == null) {
                args2 = Bundle()
                args2?.putBoolean(
                        "detail_from_comment",
                        getBooleanExtra("detail_from_comment", false)
                )
                args2?.putBoolean(
                        "detail_show_soft_input",
                        getBooleanExtra("detail_show_soft_input", false)
                )
                args2?.putLong(
                        "detail_comment_id",
                        getLongExtra("sticker_commentids", -1)
                )
                args.putString("gd_ext_json", getStringExtra("gd_ext_json"))
            }
            //设置参数给Fragment
            args.putLong("item_id", itemId)
            args.putBundle("detail_input_params", args2)
        }
        return args
    }

    override fun onBackPressed() {
        // Only a fragment implementing IFragmentBackPressed gets the event, and then the default
        // back handling is skipped, so that fragment decides whether the screen closes.
        if (contentFragment is IFragmentBackPressed) {
            (contentFragment as IFragmentBackPressed)?.onBackPressed(this)
        } else {
            super.onBackPressed()
        }
    }

    private fun ensureCurrentFeedItem() {
        if (currentFeedItem == null || currentFeedItem?.status == 2 || currentFeedItem?.status == 3) {
            createDefaultFeedItem()
        }
    }

    /**
     * 没找到帖子，构建一个默认的帖子
     */
    private fun createDefaultFeedItem() {
        // The placeholder has status 2, so ensureCurrentFeedItem treats it as missing again, and
        // itemType 1, so the content fragment is shown.
        currentFeedItem = ImageFeedItem().also {
            it.status = 2
            it.itemType = 1
        }
    }

    /**
     * Returns the same lazy controller that onResume hands to the player manager.
     */
    override fun getPlayerService(): PlayerEnvCallback =getVideoController()

    override fun getContainer(): FrameLayout  = mVideoRootView

    private fun getVideoController(): PlayerEnvCallback = mVideoController

    private fun getVideoOption(): PlayerOption = mSurfaceViewOption

}
