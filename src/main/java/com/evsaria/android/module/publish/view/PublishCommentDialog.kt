/*
 * Bottom dialog for writing a comment on an item or a reply to a comment, with images or a single
 * video, queued through PublishManager. Text edits flow into the commentContent observer and media
 * edits into the selectedModels listener; both refresh the publish button. The companion object
 * keeps a draft per kind, so reopening for the same id restores text and media. Publishing needs a
 * login: without one it opens the login route and sets needLogin, and the lifecycle monitor,
 * registered in onCreate and removed in dismiss, retries on resume. Sending or pressing back drops
 * the draft.
 */
package com.evsaria.android.module.publish.view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.evsaria.android.i_chooser.ChooserParams
import com.evsaria.android.i_chooser.ChooserResultCallback
import com.evsaria.android.i_chooser.ChooserService
import com.evsaria.android.i_chooser.IChooserModel
import com.evsaria.android.mi.publish.bean.CommentBean
import com.evsaria.android.mi.publish.bean.ImageMedia
import com.evsaria.android.mi.publish.bean.PublishMedia
import com.evsaria.android.mi.publish.bean.VideoMedia
import com.evsaria.android.mi.usercenter.UserCenterService
import com.evsaria.android.module.publish.R
import com.evsaria.android.module.publish.publish.PublishManager
import com.evsaria.android.module.publish.utils.ObservableArrayList
import com.evsaria.android.module.publish.utils.ObservableListener
import com.evsaria.android.shell.analytics.AnalyticsEvent
import com.evsaria.android.uikit.base.ToastUtils
import com.evsaria.ies.servicemanager.ServiceLocator
import com.evsaria.ies.uikit.base.AbsActivity
import com.evsaria.ies.uikit.base.LifeCycleMonitor
import com.evsaria.router.Router
import kotlinx.android.synthetic.main.publish_layout_input_comment.*
import kotlin.properties.Delegates

class PublishCommentDialog : Dialog {

    private val activity: Activity
    private var itemId: Long = 0L
    private var commentId: Long = 0L
    private val preModels: List<IChooserModel>
    /**
     * Runs on every change to the selection. Empty hides the media strip and enables both buttons.
     * Otherwise, a first model of type 1 (sent as VideoMedia by publishComment) leaves only the
     * video button enabled, and any other type only the picture button; a null type enables both.
     */
    private val selectedModels = ObservableArrayList<IChooserModel>().apply {
        registerListener(object : ObservableListener<ObservableArrayList<IChooserModel>> {
            override fun onChanged(sender: ObservableArrayList<IChooserModel>) {
                updatePublishButton()
                if (sender.isEmpty()) {
                    findViewById<RecyclerView>(R.id.rv_comment_media)!!.visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_comment_video)!!.isEnabled = true
                    findViewById<ImageView>(R.id.iv_comment_pic)!!.isEnabled = true
                } else {
                    findViewById<RecyclerView>(R.id.rv_comment_media)!!.visibility = View.VISIBLE
                    val type = sender.first()?.type
                    findViewById<ImageView>(R.id.iv_comment_video)!!.isEnabled = type == null || type == 1
                    findViewById<ImageView>(R.id.iv_comment_pic)!!.isEnabled = type == null || type != 1
                }
            }
        })
    }
    private val logMap: Map<String, Any>
    private lateinit var chooserAdapter: CommentMediaAdapter
    private var needLogin: Boolean = false

    /**
     * The counter stays blank until the limit is reached: 299 characters shows nothing, 300 shows
     * "0" and 305 shows "-5". This counts untrimmed text, while updatePublishButton trims. The
     * text is saved to the reply draft when commentId is set, otherwise to the item draft.
     */
    private var commentContent: String by Delegates.observable("", { _, _, new ->
        val overLength = 300 - new.length
        tv_over_count.text = if (overLength > 0) "" else "$overLength"
        updatePublishButton()
        if (commentId != 0L) {
            cachedCommentContent = new
        } else if (itemId != 0L) {
            cachedItemContent = new
        }
    })

    // Unsent draft kept across dialog instances for the last item or comment
    companion object {
        private var cachedItemId = 0L
        private var cachedCommentId = 0L
        private var cachedItemContent = ""
        // After onCreate this points at the open dialog's own selectedModels, so later edits reach
        // the draft without copying.
        private var cachedItemMedia = ObservableArrayList<IChooserModel>()
        private var cachedCommentContent = ""
        private var cachedCommentMedia = ObservableArrayList<IChooserModel>()
    }

    private val userCenter: UserCenterService? = ServiceLocator.create<UserCenterService>(UserCenterService::class.java)

    /**
     * On resume after the login route, publishing is retried if the user is now logged in;
     * otherwise the pending flag is dropped so later resumes do nothing.
     */
    private val lifeCycleMonitor = object : LifeCycleMonitor {
        override fun onResume() {
            if (needLogin) {
                if (userCenter != null && userCenter!!.isLogin()) {
                    publishComment()
                } else {
                    needLogin = false
                }
            }
            findViewById<RelativeLayout>(R.id.rl_input_comment)!!.requestLayout()
        }

        override fun onPause() {}

        override fun onStop() {}

        override fun onDestroy() {}
    }


    constructor(activity: Activity, itemId: Long, commentId: Long, preModels: List<IChooserModel>, logMap: Map<String, Any>) : super(activity, R.style.publish_dialog_input_comment) {
        this.activity = activity
        this.itemId = itemId
        this.commentId = commentId
        this.preModels = preModels
        this.logMap = logMap
        // Removing a model from the adapter edits selectedModels, which fires its listener and
        // updates the buttons.
        chooserAdapter = CommentMediaAdapter(selectedModels, activity) {
            selectedModels.remove(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.publish_layout_input_comment)

        window!!.setGravity(Gravity.BOTTOM)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        rv_comment_media.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rv_comment_media.adapter = chooserAdapter

        bindInputListeners()

        if (activity is AbsActivity) {
            activity.registerLifeCycleMonitor(lifeCycleMonitor)
        }

        // Caller-supplied models come first. The draft is restored only when none were given and
        // the id matches the cached one, and a reply id takes precedence over an item id. setText
        // fires the TextWatcher, which rewrites commentContent and the draft text. The cache then
        // points at this dialog's list.
        selectedModels.addAll(preModels)
        chooserAdapter.updateModels(selectedModels)
        if (commentId != 0L) {
            if (selectedModels.isEmpty() && commentId == cachedCommentId) {
                selectedModels.addAll(cachedCommentMedia)
                chooserAdapter.updateModels(selectedModels)
                et_comment.setText(cachedCommentContent)
            }
            cachedCommentMedia = selectedModels
            cachedCommentId = commentId
        } else if (itemId != 0L) {
            if (selectedModels.isEmpty() && itemId == cachedItemId) {
                selectedModels.addAll(cachedItemMedia)
                chooserAdapter.updateModels(selectedModels)
                et_comment.setText(cachedItemContent)
            }
            cachedItemMedia = selectedModels
            cachedItemId = itemId
        }
    }

    /**
     * Unregisters so a dismissed dialog never publishes on a later resume; the draft is kept here.
     */
    override fun dismiss() {
        super.dismiss()
        if (activity is AbsActivity) {
            activity.unregisterLifeCycleMonitor(lifeCycleMonitor)
        }
    }

    /**
     * Focus is requested on every window focus change so the edit field stays the input target.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        et_comment.setFocusable(true);
        et_comment.setFocusableInTouchMode(true);
        //请求获得焦点
        et_comment.requestFocus();
        et_comment.requestFocusFromTouch();
    }

    private fun bindInputListeners() {
        et_comment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Every edit goes through commentContent, which updates the counter, the button and
            // the draft.
            override fun onTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                commentContent = et_comment.text.toString()
            }
        })

        iv_comment_video.setOnClickListener {
            openMediaChooser()
        }

        iv_comment_pic.setOnClickListener {
            openImageChooser()
        }

        tv_comment_publish.setOnClickListener {
            publishComment()
        }
    }

    /**
     * Resets only the draft of the kind this dialog edits. The media cache gets a new list instead
     * of being cleared, so this dialog's selectedModels stays intact.
     */
    private fun clearCachedDraft() {
        if (commentId != 0L) {
            cachedCommentId = 0L
            cachedCommentContent = ""
            cachedCommentMedia = ObservableArrayList()
        } else if (itemId != 0L) {
            cachedItemId = 0L
            cachedItemContent = ""
            cachedItemMedia = ObservableArrayList()
        }
    }

    /**
     * Back discards the draft; other dismissals keep it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        clearCachedDraft()
    }

    private fun publishComment() {
        // A missing key becomes the string "null", because Kotlin's toString on null gives that.
        val enterFrom = logMap["event_page"].toString()
        val source = logMap["event_module"].toString()
        if (userCenter != null && userCenter!!.isLogin()) {
            var media:PublishMedia? = null
            val models = if (selectedModels.isEmpty()) null else selectedModels
            if (null != models) {
                // When the last model is type 1, only that model is sent as VideoMedia; otherwise
                // all selected models go as ImageMedia.
                media = if (models!!.last().type == 1) {
                    VideoMedia(selectedModels.last())
                } else {
                    ImageMedia(selectedModels)
                }
            }
            PublishManager.enqueue(CommentBean(et_comment.text.toString(), itemId, commentId, media, enterFrom, source))
            // Logging reads selectedModels, which still holds the sent media because
            // clearCachedDraft only swaps the cache reference.
            logCommentShow()
            clearCachedDraft()
            dismiss()
        } else {
            // Not logged in: open login and mark the publish as pending for onResume.
            Router.buildRoute(activity, "//user/login").withParam("enter_from", enterFrom).withParam("source", source).open()
            needLogin = true
        }
    }

    /**
     * A result whose first model is type 1 replaces the whole selection; any other result is
     * appended to it.
     */
    private val mediaSelectListener = ChooserResultCallback {
        val model = it.firstOrNull()
        if (model != null && model.type == 1) {
            selectedModels.clear()
        }
        selectedModels.addAll(it)
        chooserAdapter.updateModels(selectedModels)
    }

    private fun openMediaChooser() {
        val chooserService = ServiceLocator.create(ChooserService::class.java)
        if (chooserService != null) {
            // Caps length at 5 × 60 × 1000 = 300000 ms, five minutes. Nothing opens when no
            // chooser service is found.
            val params = ChooserParams.Builder()
                    .setMaxDuration(5 * 60 * 1000)
                    .disableCrop()
                    .build()
            chooserService.openChooserWithParams(activity, params, mediaSelectListener)
        }
    }

    private fun openImageChooser() {
        // At 9 selected, only a toast is shown. Otherwise the chooser may return the rest, for
        // example 5 more when 4 are selected.
        if (selectedModels.size == 9) {
            ToastUtils.showText(activity, activity.getString(R.string.publish_comment_max_selected_image))
            return
        }
        val chooserService = ServiceLocator.create(ChooserService::class.java)
        if (chooserService != null) {
            chooserService.openChooser(activity, 2,
                    1, 9 - selectedModels.size, mediaSelectListener)
        }
    }

    private fun updatePublishButton() {
        // Enabled for 1 to 300 trimmed characters, or for empty text with media attached; "   "
        // with no media stays disabled. Bold text mirrors the enabled state.
        val text = et_comment.text.trim()
        val length = text.length
        val enable = !(length > 300 || (length <= 0 && selectedModels.isEmpty()))
        tv_comment_publish.setEnabled(enable)
        tv_comment_publish.paint.isFakeBoldText = enable
    }

    private fun logCommentShow() {
        // The type comes from the last model, matching how publishComment picks the media kind.
        val type = if (selectedModels.isEmpty()) "text" else if (selectedModels.last().type == 1) "video" else "pic"
        val event = AnalyticsEvent.EventBuilder.newBuilder("comment_reply")
                .setEventBelong("cell_interact")
                .setEventType("show")
                .put("action_type", if (commentId != 0L) "others" else "cell")
                .put("item_id", itemId)
        event.putAll(logMap)
        // Replies add comment_id and reply_type; item comments use comment_type.
        if (commentId > 0) {
            event.put("comment_id", commentId)
            event.put("reply_type", type)
        } else {
            event.put("comment_type", type)
        }
        event.send()
    }
}
