/*
 * Screen for choosing a hashtag: with empty input it lists recently used hashtags, and while the
 * user types text matching the isIllegal pattern it lists suggestions. Typed text goes from the
 * TextWatcher to HashtagViewModel.fetchSuggestions, and results return through the hashtags
 * LiveData observer into HashtagAdapter. Clicking a hashtag that matches the pattern moves it to
 * the front of a JSON list in the "publish" SharedPreferences, logs an analytics event, and
 * finishes with the tag in the "chosen_hashtag" result extra.
 */
package com.evsaria.android.module.publish.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evsaria.android.module.publish.R
import com.evsaria.android.module.publish.link.HashTagDetail
import com.evsaria.android.module.publish.link.HashTagModel
import com.evsaria.android.module.publish.viewmodel.HashtagViewModel
import com.evsaria.android.shell.analytics.AnalyticsEvent
import com.evsaria.android.shell.analytics.AppLogHolder
import com.evsaria.android.uikit.base.BaseActivity
import com.evsaria.android.uikit.base.ToastUtils
import com.evsaria.android.utils.KeyboardUtils
import kotlinx.android.synthetic.main.publish_activity_hashtag.*
import java.util.regex.Pattern

class AddHashtagActivity : BaseActivity() {

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.publish_activity_hashtag
    }

    private lateinit var mHashtagsViewModel: HashtagViewModel
    private val hashtagPresenter: HashtagAdapter = HashtagAdapter(this)
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rv_suggest_hashtag.layoutManager = LinearLayoutManager(this)
        // The watcher below uses mHashtagsViewModel, which is assigned later in onCreate, so no
        // text change may be triggered before that assignment.
        rv_suggest_hashtag.adapter = hashtagPresenter.setOnHashtagClick { hashtag ->
            if (!hashtag.isIllegal()) {
                ToastUtils.showResourceDefault(this@AddHashtagActivity, R.string.publish_hashtag_illegal)
            } else {
                val sp = getSharedPreferences("publish", Context.MODE_PRIVATE)
                val gson = Gson()
                var usedHashtag: ArrayList<String>?

                try {
                    // A malformed stored value makes parsing throw, which leaves the list null.
                    usedHashtag = gson.fromJson<ArrayList<String>>(sp.getString("used_hashtag", "[]"), UsedHashtagListTypeToken().type)
                } catch (e: Exception) {
                    usedHashtag = null
                }

                if (usedHashtag != null) {
                    // Move-to-front with a cap of ten: any existing copy is removed, then the tag
                    // is put at index 0. A list of 10 other tags grows to 11, and the oldest entry
                    // at index 10 is dropped.
                    usedHashtag.removeAll { it == hashtag }
                    usedHashtag.add(0, hashtag)
                    if (usedHashtag.size > 10) {
                        usedHashtag.removeAt(10)
                    }
                }
                // If parsing failed, Gson writes null as the JSON literal null, which
                // loadUsedHashtags reads back as an empty list.
                sp.edit().putString("used_hashtag", gson.toJson(usedHashtag)).apply()

                sendHashtagClickEvent(hashtag)

                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("chosen_hashtag", hashtag)
                })
                finish()
            }
        }
        et_input_hashtag.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button is visible only while the field holds text.
                iv_clear_input_hashtag.visibility = if (s?.isEmpty() == true) View.INVISIBLE else View.VISIBLE
                if (s?.isNotEmpty() == true) {
                    // Text that matches the pattern queries the ViewModel, and other text passes
                    // an empty list plus the raw text to the adapter. Empty text falls back to the
                    // recent list.
                    if (s.toString().isIllegal()) {
                        mHashtagsViewModel.fetchSuggestions(s.toString())
                    } else {
                        hashtagPresenter.updateHashtags(emptyList(), s.toString())
                    }
                } else {
                    loadUsedHashtags()
                }
            }

        })
        et_input_hashtag.setOnEditorActionListener(NoopEditorActionListener)
        iv_clear_input_hashtag.setOnClickListener {
            et_input_hashtag.setText("")
        }
        tv_ensure_cancel_input_hashtag.setOnClickListener {
            finish()
        }

        mHashtagsViewModel = ViewModelProviders.of(this).get(HashtagViewModel::class.java)
        mHashtagsViewModel.hashtags.observe(this, Observer {
            if (et_input_hashtag.text.isNotEmpty() && et_input_hashtag.text.toString().isIllegal()) {
                // Responses arrive asynchronously, so one whose query (first) differs from the
                // current input is dropped as stale.
                val data = it?.takeIf { it.first == et_input_hashtag.text.toString() } ?: return@Observer
                // The typed text is passed along only when it differs from the first suggestion's
                // name. Typing "cat" with "cat" as the first suggestion passes an empty string.
                val hashtag = data.first.takeIf {
                    it != (data.second.firstOrNull()?.baseHashtag?.name)
                }.orEmpty()
                hashtagPresenter.updateHashtags(data.second, hashtag)
            }
        })

        // Starts with the recent list, because the field is empty on creation.
        loadUsedHashtags()
        // Opens the keyboard after 60 * 8 = 480 ms rather than immediately.
        handler.postDelayed({
            KeyboardUtils.showKeyboard(et_input_hashtag)
        }, 60L * 8)
    }

    private class HashtagListTypeToken: TypeToken<ArrayList<String>>()

    private class UsedHashtagListTypeToken: TypeToken<ArrayList<String>>()

    private fun loadUsedHashtags() {
        val sp = getSharedPreferences("publish", Context.MODE_PRIVATE)
        val gson = Gson()
        /**
         * A missing key defaults to "[]", which gives an empty list. A stored null parses to null
         * and is mapped to an empty list below.
         */
        val usedHashtag = gson.fromJson<ArrayList<String>>(sp.getString("used_hashtag", "[]"), HashtagListTypeToken().type)
        val hashtagDetailList = usedHashtag?.map {
            HashTagDetail().apply {
                // Entries rebuilt from stored names carry only the name, with worksNum set to -1.
                worksNum = -1
                baseHashtag = HashTagModel().apply {
                    name = it
                }
            }
        } ?: emptyList<HashTagDetail>()
        hashtagPresenter.updateHashtags(hashtagDetailList, "")
    }

    /**
     * True only when the whole string is one or more characters from the given Unicode range,
     * ASCII letters or digits. "cat1" matches, but "cat 1" and "" do not.
     */
    private fun String.isIllegal() = Pattern.compile("[\u4e00-\u9fa5a-zA-Z0-9]+").matcher(this).matches()

    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(0)
    }

    override fun getTransitionType(): Int {
        return 1
    }

    /**
     * Builds a "hashtag_click" event, which is sent only when build() returns non-null.
     */
    private fun sendHashtagClickEvent(hashtagName: String?) {
        val builder = AnalyticsEvent.EventBuilder.newBuilder("hashtag_click")
        builder.setEventBelong("function")
                .setEventType("click")
                .setEventPage("hashtag_search")
                .setEnterFrom("publish")
                .put("hashtag_content", hashtagName)
        val event = builder.build()
        if (event != null) {
            AppLogHolder.getInstance().onEvent(event.name, event.params)
        }
    }
}
