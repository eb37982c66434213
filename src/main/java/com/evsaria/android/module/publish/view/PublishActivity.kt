/*
 * Runs the post-composing screen: the user types text, colors and edits hashtags, and attaches a
 * video, a set of up to 9 images or a resolved link, then queues the post with PublishManager.
 * PublishViewModel holds the selection in selectedList, selectedModel and selectedText, and the
 * observers registered in initViewModels turn each change into a rebuilt gl_media preview and a
 * recomputed publish button. onCreate fills that state from intent extras or a saved PublishDraft,
 * and onResume may offer a copied URL or a strip of guessed recent media. Leaving with unsent
 * content offers to save a draft, and every exit except a successful submit is logged as a cancel.
 */
package com.evsaria.android.module.publish.view

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils
import com.ss.android.socialbase.permission.g
import com.ss.android.socialbase.permission.PermissionRequester
import com.evsaria.android.i_chooser.ChooserParams
import com.evsaria.android.i_chooser.ChooserResultCallback
import com.evsaria.android.i_chooser.ChooserService
import com.evsaria.android.i_chooser.IChooserModel
import com.evsaria.android.mi.publish.bean.ImageMedia
import com.evsaria.android.mi.publish.bean.ItemBean
import com.evsaria.android.mi.publish.bean.LinkMedia
import com.evsaria.android.mi.publish.bean.VideoMedia
import com.evsaria.android.module.publish.R
import com.evsaria.android.module.publish.link.ShareInfo
import com.evsaria.android.module.publish.publish.PublishManager
import com.evsaria.android.module.publish.utils.ObservableArrayList
import com.evsaria.android.module.publish.viewmodel.LinkViewModel
import com.evsaria.android.module.publish.viewmodel.PublishViewModel
import com.evsaria.android.shell.analytics.AnalyticsEvent
import com.evsaria.android.shell.analytics.AppLogHolder
import com.evsaria.android.uikit.animation.Interpolators
import com.evsaria.android.uikit.base.BaseActivity
import com.evsaria.android.uikit.base.SettingDialogBuilder
import com.evsaria.android.uikit.base.ToastUtils
import com.evsaria.android.uikit.image.GiantImageProcessor
import com.evsaria.android.utils.HashTagUtils
import com.evsaria.android.utils.KeyboardUtils
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.android.web.BrowserActivity
import com.evsaria.common.utility.UIUtils
import com.evsaria.ies.servicemanager.ServiceLocator
import kotlinx.android.synthetic.main.publish_activity_publish.*
import java.io.File
import java.util.ArrayList
import kotlin.properties.Delegates

class PublishActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.publish_activity_publish
    }

    /**
     * Calls updatePublishButton only when the view reference actually changes, so assigning null
     * while it is already null does nothing. updatePublishButton reads the lateinit
     * publishViewModel, so a real change before initViewModels has run would throw.
     */
    private val linkViewDelegate = Delegates.observable<View?>(null, { _, oldValue, newValue ->
        if (oldValue !== newValue) {
            updatePublishButton()
        }
    })

    private lateinit var linkViewModel: LinkViewModel

    /**
     * Holds the link preview view placed in gl_media. While it is non-null and link is still null,
     * the link is treated as loading, and updatePublishButton keeps publishing disabled.
     */
    internal var linkView: View? by linkViewDelegate

    /**
     * Unlike linkViewDelegate, every assignment recomputes the button, even when the same value is
     * assigned again.
     */
    private val linkDelegate = Delegates.observable<ShareInfo?>(null,
            { _, _, _ ->
                updatePublishButton()
            })

    /**
     * Set just before finish() after a successful enqueue, so the finish override skips the cancel
     * event.
     */
    private var publishSubmitted = false

    /**
     * Used as the link attachment on submit, but only when no video or images are selected.
     */
    internal var link: ShareInfo? by linkDelegate

    /**
     * Message what == 1 hides the guessed-media strip. fetchGuessMedia sends it after 10 s and
     * re-arms or cancels it while the strip is scrolled. The keyboard and popup-dismiss runnables
     * are also posted on this handler.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                fl_guess_media.visibility = View.GONE
            }
        }
    }

    /**
     * Both values come from intent extras. They are attached to every analytics event and passed
     * to the chooser as its title and subtitle.
     */
    private var enterFrom: String? = null
    private var source: String? = null

    /**
     * initViewModels must run first, because bindListeners installs a text watcher and the intent
     * handling below assigns selectedText, and both paths read publishViewModel. The priority is:
     * link_url, else hashtag_name, else a saved draft.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModels()
        bindListeners()
        enterFrom = intent.getStringExtra("enter_from")
        source = intent.getStringExtra("source")
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showResource(this, R.string.publish_network_unavailable)
        }
        // Opens the keyboard 480 ms after onCreate instead of synchronously.
        handler.postDelayed(object : Runnable {
            override fun run() {
                KeyboardUtils.showKeyboard(et_content)
            }
        }, 480)
        // The link is recorded as latest_link in three preference files. onResume compares against
        // the "publish" one, so the same URL on the clipboard is not offered again. The other two
        // files are not read in this class.
        val linkToPublish = intent.getStringExtra("link_url")
        if (linkToPublish != null) {
            // Assigning selectedText triggers the observeSelectedText observer, which builds the
            // link preview and starts the snapshot fetch.
            publishViewModel.selectedText = linkToPublish
            getSharedPreferences("publish", Context.MODE_PRIVATE)
                    .edit()
                    .putString("latest_link", linkToPublish)
                    .apply()
            getSharedPreferences("outer", Context.MODE_PRIVATE)
                    .edit()
                    .putString("latest_link", linkToPublish)
                    .apply()
            getSharedPreferences("add_link", Context.MODE_PRIVATE)
                    .edit()
                    .putString("latest_link", linkToPublish)
                    .apply()
        } else {
            val hashtag = intent.getStringExtra("hashtag_name")
            if (hashtag != null) {
                // The trailing space ends the hashtag, so the next typed character is not part of
                // it. The cursor is then placed at the end.
                et_content.setText("#$hashtag ")
                et_content.setSelection(et_content.length())
            } else {
                val draft: PublishDraft? = PublishDraft.load(this@PublishActivity)
                if (draft != null) {
                    if (g.c(this@PublishActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Only draft images whose file still exists are restored. A draft video
                        // whose file is gone becomes null.
                        publishViewModel.selectedList.addAll(
                                draft.imageModels.filterIndexed { index, element ->
                                    val file = File(element.filePath)
                                    file.isFile && file.exists()
                                })
                        publishViewModel.selectedModel = (draft.videoModel?.let { it ->
                            val file = File(it.filePath)
                            if (file.isFile && file.exists()) it else null
                        })
                    } else {
                        // In the other branch the same filtered media is restored later by
                        // PermissionResultHandler.onPermissionsGranted.
                        PermissionRequester.with(this@PublishActivity)
                                .request(PermissionResultHandler(draft, this@PublishActivity),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                    // The draft's raw URL, if any, is re-run through the link preview path, like
                    // an incoming link_url.
                    publishViewModel.selectedText = draft.originUrl
                    draft.originUrl?.apply {
                        getSharedPreferences("publish", Context.MODE_PRIVATE)
                                .edit()
                                .putString("latest_link", this)
                                .apply()
                        getSharedPreferences("outer", Context.MODE_PRIVATE)
                                .edit()
                                .putString("latest_link", this)
                                .apply()
                        getSharedPreferences("add_link", Context.MODE_PRIVATE)
                                .edit()
                                .putString("latest_link", this)
                                .apply()
                    }
                    // setText fires HashtagTextWatcher, so restored hashtags are colored straight
                    // away.
                    et_content.setText(draft.text)
                    et_content.setSelection(draft.text.length)
                }
            }
        }
    }

    /**
     * Request 2 comes from the hashtag button, so the '#' is added here. Request 1 is started by
     * the watcher after the user typed '#', so only the name and a space are appended.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                data?.let {
                    et_content.append("#${it.getStringExtra("chosen_hashtag")} ")
                }
            } else if (requestCode == 1) {
                data?.let {
                    et_content.append("${it.getStringExtra("chosen_hashtag")} ")
                }
            }
        }
    }

    /**
     * Reads the first clipboard item and keeps it only if the whole text matches WEB_URL and
     * differs from latest_link in "publish". It is then stored, so each copied URL is offered
     * once. For example, copying a URL shows the popup on the next resume, and a later resume with
     * the same clip does not.
     */
    override fun onResume() {
        super.onResume()
        val clipboardManager = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipboardLink = clipboardManager.primaryClip?.run {
            if (itemCount <= 0) null
            else this
        }?.getItemAt(0)?.text.toString().takeIf { Patterns.WEB_URL.matcher(it).matches() }
                ?.takeIf {
                    val sharedPreferences = getSharedPreferences("publish", Context.MODE_PRIVATE)
                    val notConsumed = sharedPreferences.getString("latest_link", "") != it
                    if (notConsumed) {
                        sharedPreferences.edit().putString("latest_link", it).apply()
                    }
                    notConsumed
                }
        clipboardLink?.let {
            // The link is offered 600 ms later through ShowLinkRunnable. When nothing is offered
            // and this is the first resume, guessed media is fetched instead.
            iv_link.postDelayed(ShowLinkRunnable(it, this), 600)
        } ?: run {
            if (firstResume) {
                fetchGuessMedia()
            }
        }
        // Cleared on every resume, so guessed media is fetched at most once per instance, and
        // never if the first resume offered a clipboard link.
        firstResume = false
    }

    /**
     * Removing what == 1 keeps a pending strip-hide from running after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    /**
     * Any text, video, image or link preview (even one still loading) triggers the save/discard
     * dialog. Save stores the raw selectedText URL in the draft, not the resolved ShareInfo. The
     * dialog is cancelable, so dismissing it keeps the user editing.
     */
    private fun confirmExit() {
        val content =
                et_content.text.toString()
        if (content.isNotEmpty()
                || publishViewModel.selectedModel != null
                || publishViewModel.selectedList.isNotEmpty()
                || linkView != null) {
            val settingDialogBuilder = SettingDialogBuilder(this)
            settingDialogBuilder.setTitleRes(R.string.publish_ensure_finish)
            settingDialogBuilder.setPositiveText("保存")
            settingDialogBuilder.setNegativeText("丢弃")
            settingDialogBuilder.setPositiveListener(View.OnClickListener {
                PublishDraft(et_content.text.toString(), publishViewModel.selectedList, publishViewModel.selectedModel,
                        publishViewModel.selectedText).save(this)
                finish()
            })
            settingDialogBuilder.setNegativeListener(View.OnClickListener {
                finish()
            })
            settingDialogBuilder.setContentBackground(R.drawable.publish_bg_alert_dialog)
            settingDialogBuilder.setCancelable(true)
            settingDialogBuilder.create().show()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        confirmExit()
    }

    /**
     * Every exit path (back, close button, both dialog buttons) ends here, so all of them except a
     * submitted post log publish_cancel.
     */
    override fun finish() {
        if (!publishSubmitted) {
            logPublishCancel()
        }
        super.finish()
    }

    override fun getTransitionType(): Int {
        return 1
    }

    /**
     * A non-empty list or a non-null selected model clears the link state before rendering, which
     * keeps one attachment kind at a time. An empty list only refreshes the buttons and leaves
     * gl_media as it is.
     */
    private fun initViewModels() {
        val selectedListObserver = object : Observer<ObservableArrayList<IChooserModel>> {
            override fun onChanged(t: ObservableArrayList<IChooserModel>?) {
                updatePublishButton()
                updatePicButton()
                if (t?.isNotEmpty() == true) {
                    linkView = null
                    link = null
                    showImages()
                }
            }
        }
        // Scoped to this activity through ViewModelProviders, so the selection survives
        // configuration changes.
        val publishViewModel = ViewModelProviders.of(this).get(PublishViewModel::class.java)
        this.publishViewModel = publishViewModel
        publishViewModel.observeList(this, selectedListObserver)
        // A null model only refreshes the button. The video delete button clears gl_media itself.
        publishViewModel.observeSelectedModel(this, Observer<IChooserModel?> { it ->
            updatePublishButton()
            it?.apply {
                linkView = null
                link = null
                showVideoPreview()
            }
        })
        // Every change, including null, drops the current link preview and ShareInfo. A non-null
        // URL then builds a fresh preview.
        publishViewModel.observeSelectedText(this, Observer<String?> { it ->
            linkView = null
            link = null
            it?.let { showLinkPreview(it) }
        })
        linkViewModel = ViewModelProviders.of(this).get(LinkViewModel::class.java)
        // Resolved snapshots from fetchSnapshot reach the activity through LinkStateObserver.
        linkViewModel.snapshotLiveData.observe(this, LinkStateObserver(this))
    }

    /**
     * Builds a cancelable dialog whose title is made from brief and tip. It has only a positive
     * button, which runs action through ActionClickListener.
     */
    internal fun showDiscardDialog(action: () -> Unit, tip: String, brief: String) {
        val settingDialogBuilder = SettingDialogBuilder(this)
        settingDialogBuilder.setTitle("选择$brief" + "将会丢弃${tip}内容")
        settingDialogBuilder.setPositiveTextRes(R.string.publish_still_continue)
        settingDialogBuilder.setPositiveListener(ActionClickListener(brief, tip, action))
        settingDialogBuilder.setContentBackground(R.drawable.publish_bg_alert_dialog)
        settingDialogBuilder.setCancelable(true)
        settingDialogBuilder.create().show()
    }


    /**
     * The entered link becomes selectedText, which starts the preview through the observer.
     */
    internal fun showLinkDialog() {
        val addLinkDialog = AddLinkDialog(this)
        addLinkDialog.setOnLinkListener {
            publishViewModel.selectedText = it
        }
        // The mask is created once, filling the decor view (-1 is MATCH_PARENT) with a translucent
        // black. Later calls only toggle its visibility.
        if (!this::maskView.isInitialized) {
            maskView = View(this).apply {
                setBackgroundColor(Color.parseColor("#4D000000"))
            }
            (window.decorView as ViewGroup).addView(maskView, ViewGroup.LayoutParams(-1, -1))
        }
        maskView.visibility = View.VISIBLE
        addLinkDialog.setOnDismissListener({
            // Made INVISIBLE rather than removed, so the same view is reused by the next dialog.
            maskView.visibility = View.INVISIBLE
        })
        addLinkDialog.show()
    }


    internal lateinit var maskView: View
    @Suppress("SetTextI18n")
    private fun bindListeners() {
        // Returning false lets the scroll view still handle the touch. Only the release hides the
        // keyboard.
        sv_publish_content.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                KeyboardUtils.hideKeyboard(this@PublishActivity)
            }
            return@setOnTouchListener false
        }
        iv_video.setOnClickListener(VideoPickClickListener(this))

        iv_pic.setOnClickListener(PicPickClickListener(this))

        iv_link.setOnClickListener(LinkPickClickListener(this))

        iv_hashtag.setOnClickListener {
            logAddButtonClick("hashtag")
            fl_guess_media.visibility = View.GONE
            startActivityForResult(Intent(this, AddHashtagActivity::class.java), 2)
        }

        // The submit is logged before the network check, so an offline tap is logged too.
        // Attachment priority is video, then images, then link, then text only. uniqueId defaults
        // to 0 when the extra is absent. The images are copied into a new ArrayList, so later
        // changes to selectedList do not alter the queued item.
        tv_publish.setOnClickListener {
            logPublishSubmit()
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showResource(this, R.string.publish_network_unavailable)
            } else {
                val text = et_content.text.toString().trim()
                val imageModel = publishViewModel.selectedModel
                val uniqueId = this@PublishActivity.intent.getLongExtra("unique_id", 0L)
                PublishManager.enqueue(when {
                    imageModel != null -> ItemBean(text, uniqueId,
                            VideoMedia(imageModel))
                    publishViewModel.selectedList.isNotEmpty() -> ItemBean(text, uniqueId,
                            ImageMedia(ArrayList(publishViewModel.selectedList)))
                    link != null -> ItemBean(text, uniqueId, LinkMedia(
                            link?.title, link?.cover, link?.originUrl, link?.description))
                    else -> ItemBean(text, uniqueId)
                })
                // Must be set before finish() so the finish override does not log a cancel.
                publishSubmitted = true
                finish()
            }

        }

        iv_close_publish.setOnClickListener {
            confirmExit()
        }

        et_content.addTextChangedListener(HashtagTextWatcher(this))
        et_content.requestFocus()
    }

    /**
     * On each edit it recolors all hashtags by replacing the text with a SpannableString, updates
     * the remaining-characters counter, enforces the 128-character hashtag limit and opens the
     * hashtag picker when '#' is typed.
     */
    private class HashtagTextWatcher(private val activity: PublishActivity) : TextWatcher {
        // set while the watcher itself rewrites the text, so the resulting callback is skipped
        private var selfChange = false
        /**
         * Holds [start, end) pairs for each hashtag span in the last text processed. The backspace
         * rule uses them before they are rebuilt.
         */
        private val hashtagRanges: MutableList<Pair<Int, Int>> = ArrayList()
        private var beforeText = ""

        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            beforeText = s.toString()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The counter appears only above 300 trimmed characters and shows a negative
            // remainder. For example, 305 characters shows "-5".
            val overLimit = s?.takeIf { it.trim().length > 300 }
            if (overLimit != null) {
                activity.tv_count.visibility = View.VISIBLE
                activity.tv_count.text = (300 - overLimit.trim().length).toString()
            } else {
                activity.tv_count.visibility = View.INVISIBLE
            }
            var selectionStart = activity.et_content.selectionStart
            var newText: CharSequence? = s
            // before - count == 1 is a net one-character deletion. For example, with a recorded
            // range (0,4), deleting the character at index 4 gives start == 4, so newText keeps
            // s[0,0) plus s from index 4 onward, removing indexes 0–3 as well, and the cursor
            // moves to 0.
            if (before - count == 1) {
                // deleting the character right behind a hashtag removes the whole hashtag
                for (range in hashtagRanges) {
                    if (range.second == start) {
                        newText = s?.subSequence(0, range.first).toString() +
                                s?.let { it.subSequence(range.second, it.length) }
                        selectionStart = range.first
                    }
                }
            }
            // Ranges are rebuilt from the new text, so they always match what will be displayed.
            hashtagRanges.clear()
            val spannable = SpannableString(newText.toString())
            var hashtagValid = true
            for (hashtag in HashTagUtils.extractHashTags(newText.toString())) {
                if (hashtagValid && hashtag.second.length > 128) {
                    hashtagValid = false
                }
                // The span starts one character before the reported hashtag position and ends
                // after its name.
                val spanStart = hashtag.first - 1
                val spanEnd = hashtag.first + hashtag.second.length
                hashtagRanges.add(spanStart to spanEnd)
                spannable.setSpan(ForegroundColorSpan(activity.resources.getColor(R.color.c1)),
                        spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // activity.hashtagValid still holds the previous state, so the toast appears only when
            // the text first becomes invalid, not on every keystroke.
            if (activity.hashtagValid && !hashtagValid) {
                ToastUtils.showText(activity, "标签最多可输入128个字")
            }
            activity.hashtagValid = hashtagValid
            activity.updatePublishButton()
            // setText below re-enters onTextChanged synchronously. selfChange makes that nested
            // call skip the rewrite, which would otherwise recurse forever. The counter and ranges
            // are still recomputed there.
            if (selfChange) {
                selfChange = false
            } else {
                if (count - before == 1) {
                    val lastChar = beforeText.lastOrNull()
                    // This checks only the end of the text after a one-character insert, and skips
                    // it when the previous text already ended in '#'.
                    if ((lastChar == null || lastChar != '#') && s != null && s.endsWith("#")) {
                        activity.startActivityForResult(Intent(activity, AddHashtagActivity::class.java), 1)
                    }
                }
                selfChange = true
                activity.et_content.setText(spannable)
                // setText moves the cursor, so the position captured before the rewrite (or the
                // hashtag start after a whole-tag deletion) is restored.
                activity.et_content.setSelection(selectionStart)
            }
        }
    }

    /**
     * Written by HashtagTextWatcher and read by updatePublishButton.
     */
    private var hashtagValid = true

    /**
     * Enabled only with valid hashtags, at most 300 trimmed characters, and some attachment or at
     * least 10 characters, and never while a link preview is still loading. For example, 5
     * characters alone are disabled, 5 characters plus an image are enabled, and 301 characters
     * with a video are disabled.
     */
    internal fun updatePublishButton() {
        val text = et_content.text.toString()
        val length = text.trim().length
        tv_publish.isEnabled = hashtagValid && length <= 300 && (
                publishViewModel.selectedList.isNotEmpty()
                        || publishViewModel.selectedModel != null
                        || link != null
                        || length >= 10) && !(link == null && linkView != null)
        // Bold text, plus 0.2 em letter spacing on API 21+ (where letterSpacing exists), mark the
        // enabled state.
        tv_publish.paint.isFakeBoldText = tv_publish.isEnabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tv_publish.letterSpacing = if (tv_publish.isEnabled) 0.2f else 0f
        }
    }

    private fun updatePicButton() {
        // Disabled once 9 images are selected.
        iv_pic.isEnabled = (publishViewModel.selectedList.size < 9)
    }

    internal fun pickImages() {
        // Asks for at most the remaining slots, 9 minus the current count.
        ServiceLocator.create(ChooserService::class.java)?.openChooser(this, 3, 1, 9 - publishViewModel.selectedList.size
                , object : ChooserResultCallback {
            override fun onChooseResult(models: List<IChooserModel>) {
                val chosen = models.takeIf { it.isNotEmpty() }
                chosen?.let {
                    // A batch that would exceed 9 is dropped whole, not truncated. For example,
                    // with 7 selected and 3 returned, none are added.
                    if (publishViewModel.selectedList.size + it.size <= 9) {
                        publishViewModel.selectedList.addAll(it)
                    }
                }
            }
        })
    }

    internal fun pickLatestMedia() {
        // The bounds are in milliseconds, 3 s to 5 min, matching the limits applied to guessed
        // videos in fetchGuessMedia.
        val params = ChooserParams.Builder()
                .setMinDuration(3000)
                .setMaxDuration(300000)
                .setTitle(enterFrom)
                .setSubtitle(source)
                .build()
        ServiceLocator.create(ChooserService::class.java)?.openChooserWithParams(this, params, object : ChooserResultCallback {
            override fun onChooseResult(models: List<IChooserModel>) {
                val chosen = models.takeIf { it.isNotEmpty() }
                chosen?.let {
                    // Only the first chosen model is kept, as the single video.
                    publishViewModel.selectedModel = it[0]
                }
            }

        })
    }

    private fun previewVideo() {
        ServiceLocator.create(ChooserService::class.java)?.previewModel(this, publishViewModel.selectedModel)
    }

    internal fun previewImages(index: Int) {
        ServiceLocator.create(ChooserService::class.java)?.previewModels(this, publishViewModel.selectedList, index)
    }

    /**
     * Shows the strip only when results exist and nothing (images, video or link preview) is
     * attached yet. Inside run, this is the result list handed to the adapter.
     */
    private fun fetchGuessMedia() {
        if (g.c(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ServiceLocator.create(ChooserService::class.java)?.queryChooserModels(60000, 7, false)?.takeIf {
                it.isNotEmpty() && publishViewModel.selectedList.isEmpty()
                        && publishViewModel.selectedModel == null
                        && linkView == null
            }?.run {
                fl_guess_media.visibility = View.VISIBLE
                rv_guess_media.layoutManager = LinearLayoutManager(this@PublishActivity, LinearLayoutManager.HORIZONTAL, false)
                rv_guess_media.adapter = PublishGuessAdapter(this, this@PublishActivity)
                        .setItemClickListener {
                            val videoModel = it.takeIf { model -> model.type == 1 }
                            if (videoModel != null) {
                                // Duration is in milliseconds, and integer division truncates. For
                                // example, 300999 ms gives 300 and is accepted, 301000 gives 301
                                // and is too long, and 2999 gives 2 and is too short.
                                if ((videoModel.duration) / 1000 > 300) {
                                    ToastUtils.showResource(this@PublishActivity, R.string.publish_video_too_long)
                                } else if ((videoModel.duration) / 1000 < 3) {
                                    ToastUtils.showResource(this@PublishActivity, R.string.publish_video_too_short)
                                } else {
                                    publishViewModel.selectedModel = videoModel
                                }
                            } else {
                                logAddButtonClick("history")
                                // Adding only while 8 or fewer are selected caps the list at 9.
                                if (publishViewModel.selectedList.size <= 8) {
                                    publishViewModel.selectedList.add(it)
                                }
                            }
                        }
                rv_guess_media.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Each time scrolling settles, the strip gets a fresh 10 s before it
                            // hides. Any scroll cancels the pending hide.
                            handler.sendEmptyMessageDelayed(1, 10000)
                        } else {
                            handler.removeMessages(1)
                        }
                    }
                })
                handler.sendEmptyMessageDelayed(1, 10000)
                ic_close_guess_media.setOnClickListener {
                    fl_guess_media.visibility = View.GONE
                }
            }
        }
    }


    /**
     * Starts true so that the first onResume may fetch guessed media. onResume clears it after
     * every run.
     */
    private var firstResume = true

    /**
     * Shows a popup over iv_link that offers the copied link, then dismisses it after 5 s through
     * the handler.
     */
    internal fun showLatestLink(link: String) {
        fl_guess_media.visibility = View.GONE
        val popupWindow = PopupWindow()
        val popupView = layoutInflater.inflate(R.layout.publish_layout_latest_link, null) as TextView
        popupView.text = "最近复制过的链接\n" + link
        popupView.setOnClickListener(LatestLinkClickListener(popupWindow, this, link, 13.5f))
        popupWindow.contentView = popupView
        popupWindow.width = resources.getDimensionPixelSize(R.dimen.publish_latest_link_width)
        popupWindow.height = resources.getDimensionPixelSize(R.dimen.publish_latest_link_height)
        popupWindow.isOutsideTouchable = true
        // showAsDropDown places the popup at the anchor's bottom-left, so these offsets center it
        // horizontally and lift it above the icon with a 13.5 dp gap. For example, a 200 px popup
        // over a 40 px icon gets an x offset of -80.
        popupWindow.showAsDropDown(iv_link, -((popupWindow.width - iv_link.measuredWidth) / 2f).toInt(), -popupWindow.height - UIUtils.dip2Px(this, 13.5f).toInt() - iv_link.measuredHeight)
        // Fades in while scaling from 0.6 to 1 over 100 ms, with an elastic interpolator on both
        // axes.
        ObjectAnimator.ofFloat(popupWindow.contentView, "alpha", 0f, 1f)
                .setDuration(100)
                .start()
        ObjectAnimator.ofFloat(popupWindow.contentView, "scaleX", 0.6f, 1f).apply {
            interpolator = Interpolators.elastic(0.82f)
        }.setDuration(100).start()
        ObjectAnimator.ofFloat(popupWindow.contentView, "scaleY", 0.6f, 1f).apply {
            interpolator = Interpolators.elastic(0.82f)
        }.setDuration(100).start()
        val layoutListener = LinkPopupLayoutListener(popupWindow, popupWindow, this, link, 13.5f)
        iv_link.addOnLayoutChangeListener(layoutListener)
        popupWindow.setOnDismissListener(LinkPopupDismissListener(layoutListener, this, link, 13.5f))
        handler.postDelayed(DismissPopupRunnable(popupWindow), 5000)
    }

    /**
     * Replaces gl_media with a link card that opens the URL in BrowserActivity and shows a looping
     * loading animation until the snapshot arrives.
     */
    private fun showLinkPreview(link: String) {
        fl_guess_media.visibility = View.GONE
        gl_media.removeAllViews()
        val linkItemView = layoutInflater.inflate(R.layout.publish_layout_link_item, gl_media, false)
        linkItemView.setOnClickListener {
            this.startActivity(Intent(this, BrowserActivity::class.java).apply {
                this.data = Uri.parse(link)
            })
        }
        // Assigning linkView disables publishing until link is set.
        linkView = linkItemView
        linkView?.findViewById<LottieAnimationView>(R.id.lav_link_loading)?.loop(true)
        linkView?.findViewById<LottieAnimationView>(R.id.lav_link_loading)?.apply {
            setAnimation("hoop_loading_black.json")
        }
        linkView?.findViewById<LottieAnimationView>(R.id.lav_link_loading)?.playAnimation()
        gl_media.addView(linkView)
        // gl_media is made 40 dp taller than the card, which leaves room for the card to slide up
        // from 40 dp to its resting place.
        val dx = UIUtils.dip2Px(this, 40f).toFloat()
        gl_media
                .layoutParams = gl_media
                .layoutParams.apply {
            height = (resources.getDimensionPixelSize(R.dimen.publish_link_size) + dx).toInt()
        }
        ObjectAnimator.ofFloat(linkView, "alpha", 0f, 1f).setDuration(150).start()
        linkView?.translationY = dx
        ObjectAnimator.ofFloat(linkView, "translationY", dx, 0f).apply {
            interpolator = Interpolators.elasticStrong()
        }.setDuration(600).start()
        // The snapshot result arrives through linkViewModel.snapshotLiveData.
        linkViewModel.fetchSnapshot(link)
        logLinkRecognition()
    }

    /**
     * Builds the thumbnail on a background thread and adds views on the UI thread. selectedModel
     * is read when the task runs, so the latest selection is used. A null thumbnail shows nothing.
     */
    private fun showVideoPreview() {
        fl_guess_media.visibility = View.GONE
        gl_media.removeAllViews()
        gl_media.layoutParams = gl_media.layoutParams.apply { height = FrameLayout.LayoutParams.WRAP_CONTENT }
        TaskExecutor.getInstance().execute {
            publishViewModel.selectedModel?.let {
                val thumbnail = ThumbnailUtils.createVideoThumbnail(it.filePath, MediaStore.Video.Thumbnails.MINI_KIND)
                thumbnail?.apply {
                    val w = width
                    val h = height
                    // Landscape frames (w > h) get 164×92.2 dp, and others get 96×170 dp.
                    val widthPx = UIUtils.dip2Px(this@PublishActivity, (if (w > h) 164f else 96f)).toInt()
                    val heightPx = UIUtils.dip2Px(this@PublishActivity, if (w > h) 92.2f else 170f).toInt()
                    runOnUiThread {
                        val itemView = layoutInflater.inflate(R.layout.publish_layout_video_item, gl_media, false)
                        itemView.findViewById<ImageView>(R.id.iv_chosen_cover)!!.layoutParams = itemView.findViewById<ImageView>(R.id.iv_chosen_cover)!!.layoutParams.apply {
                            width = widthPx
                            height = heightPx
                        }
                        itemView.findViewById<View>(R.id.view_chosen_cover_overlay)!!.layoutParams = itemView.findViewById<View>(R.id.view_chosen_cover_overlay)!!.layoutParams.apply {
                            width = widthPx
                            height = heightPx
                        }

                        itemView.findViewById<ImageView>(R.id.iv_chosen_cover)!!.setImageDrawable(RoundedBitmapDrawableFactory.create(itemView.resources, this).apply {
                            cornerRadius = UIUtils.dip2Px(this@PublishActivity, 4f)
                        })
                        itemView.findViewById<ImageView>(R.id.iv_delete_video)!!.setOnClickListener {
                            // A null model only refreshes the button through its observer, so the
                            // views are removed here.
                            publishViewModel.selectedModel = null
                            gl_media.removeAllViews()
                        }
                        itemView.findViewById<ImageView>(R.id.iv_chosen_cover)!!.setOnClickListener {
                            previewVideo()
                        }
                        gl_media.addView(itemView)
                    }
                }
            }
        }
    }


    private fun showImages() {
        fl_guess_media.visibility = View.GONE
        gl_media.removeAllViews()
        gl_media.layoutParams = gl_media.layoutParams.apply { height = FrameLayout.LayoutParams.WRAP_CONTENT }
        // Three tiles per row: the tile side is (screen width − 6 × horizontal margin − 2 × outer
        // margin) / 3. For example, a 1080 px screen, 8 px margin and 16 px outer margin give
        // (1080 − 48 − 32) / 3 = 333.
        val length = ((UIUtils.getScreenWidth(this)
                - resources.getDimensionPixelSize(R.dimen.publish_image_grid_margin_horizontal) * 6
                - resources.getDimensionPixelSize(R.dimen.publish_image_grid_margin_out) * 2) / 3f).toInt()
        publishViewModel.selectedList.forEach { image ->
            val itemView = layoutInflater.inflate(R.layout.publish_layout_image_item, gl_media, false)
            itemView.layoutParams = itemView.layoutParams.apply {
                width = length
                height = length
            }
            val uri = "file://${image.filePath}"
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_chosen_image)!!.apply {
                hierarchy.setOverlayImage(ColorDrawable(itemView.resources.getColor(R.color.publish_guess_media_overlay)))
                // Decodes the local file at tile size, and setOldController lets Fresco reuse the
                // previous controller.
                controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(controller)
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                                .setResizeOptions(ResizeOptions(length, length))
                                .setPostprocessor(GiantImageProcessor(UIUtils.getScreenWidth(this@PublishActivity), UIUtils.getScreenHeight(this@PublishActivity), image.filePath))
                                .build())
                        .build()
            }

            itemView.findViewById<SimpleDraweeView>(R.id.sdv_chosen_image)!!.setOnClickListener(ChooserItemClickListener(image, this@PublishActivity, length))
            itemView.findViewById<ImageView>(R.id.iv_delete_image)!!.setOnClickListener(ChooserItemRemoveListener(image, this@PublishActivity, length))

            // type 2 marks the image as a GIF.
            itemView.findViewById<ImageView>(R.id.iv_gif_mark)!!.visibility = if (image.type == 2) View.VISIBLE else View.INVISIBLE
            gl_media.addView(itemView)
        }
        if (publishViewModel.selectedList.size < 9) {
            val itemView = layoutInflater.inflate(R.layout.publish_layout_image_item, gl_media, false)
            itemView.layoutParams = itemView.layoutParams.apply {
                width = length
                height = length
            }
            val uri = "res://$packageName/${R.drawable.publish_ic_add_image}"
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_chosen_image)!!.setImageURI(uri)
            itemView.setOnClickListener {
                logAddButtonClick("add")
                pickImages()
            }
            itemView.findViewById<ImageView>(R.id.iv_delete_image)!!.visibility = View.INVISIBLE
            gl_media.addView(itemView)
        }
    }

    private fun logPublishSubmit() {
        sendTrackEvent(buildTrackEvent("publish_submit_click", "click"))
    }

    private fun logPublishCancel() {
        sendTrackEvent(buildTrackEvent("publish_cancel", "click"))
    }

    internal fun logAddButtonClick(type: String) {
        sendTrackEvent(buildTrackEvent("button_add_click", "click").put("type", type))
    }

    internal fun logPicAddView(type: String) {
        sendTrackEvent(buildTrackEvent("pic_add_view", "click").put("type", type))
    }

    internal fun logLinkAddClick() {
        sendTrackEvent(buildTrackEvent("link_add_click", "click"))
    }

    private fun logLinkRecognition() {
        sendTrackEvent(buildTrackEvent("link_recognition", "click"))
    }

    /**
     * Every event shares belong "function", page "publish" and the enterFrom/source from the
     * intent.
     */
    private fun buildTrackEvent(name: String, type: String): AnalyticsEvent.EventBuilder {
        return AnalyticsEvent.EventBuilder.newBuilder(name)
                .setEventBelong("function")
                .setEventType(type)
                .setEventPage("publish")
                .setEnterFrom(enterFrom)
                .setSource(source)
    }

    private fun sendTrackEvent(builder: AnalyticsEvent.EventBuilder?) {
        // A null builder or a null build result sends nothing.
        builder?.build()?.run { AppLogHolder.getInstance().onEventJson(this.name, this.params) }
    }

    internal lateinit var publishViewModel: PublishViewModel

    companion object Launcher {

        /**
         * Builds the extras that onCreate reads. link_url and hashtag_name are omitted when null,
         * so onCreate falls through to the next case.
         */
        fun sharePublish(context: Activity,
                   uniqueId: Long,
                   linkToPublish: String?,
                   hashtagName: String?,
                   enterFrom: String,
                   source: String) {
            context.startActivity(Intent(context, PublishActivity::class.java).apply {
                this.putExtra("unique_id", uniqueId)
                linkToPublish?.let {
                    this.putExtra("link_url", it)
                }
                hashtagName?.let {
                    this.putExtra("hashtag_name", it)
                }
                this.putExtra("enter_from", enterFrom)
                this.putExtra("source", source)
            })
        }
    }

}
