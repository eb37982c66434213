/*
 * Shows a bottom-anchored, full-width sheet where the user types or pastes a link and confirms it.
 * The confirm button is enabled and bold only while the field has text, and confirming passes the
 * trimmed text to the listener from setOnLinkListener before dismissing. On creation the field is
 * prefilled from the clipboard's first item, but only if it is a web URL that is not the one last
 * offered, which is remembered in shared preferences.
 */
package com.evsaria.android.module.publish.view

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evsaria.android.module.publish.R

class AddLinkDialog(context: Context) : Dialog(context, R.style.publish_dialog_add_link) {

    /**
     * Stays null until setOnLinkListener is called, and confirming then only dismisses.
     */
    private var listener: ((String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.publish_add_link_dialog)

        // Window settings follow setContentView, so the dialog sits at the bottom, spans the width
        // and takes only the height of its content.
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setWindowAnimations(R.style.publish_dialog_add_link_anim)

        findViewById<ImageView>(R.id.iv_close_add_link)!!.setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_clear_input_link)!!.setOnClickListener {
            // Clearing goes through setText, so the text watcher below fires, which hides this
            // button and disables confirm.
            findViewById<EditText>(R.id.et_input_link)!!.setText("")
        }
        findViewById<EditText>(R.id.et_input_link)!!.addTextChangedListener(object : TextWatcher {


            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {

                val isEmpty = s?.isEmpty() == true
                // INVISIBLE rather than GONE keeps the button's layout space while it is hidden.
                findViewById<ImageView>(R.id.iv_clear_input_link)!!.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
                findViewById<TextView>(R.id.tv_ensure_add_link)!!.apply {
                    isEnabled = !isEmpty
                    paint.isFakeBoldText = !isEmpty
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })
        findViewById<TextView>(R.id.tv_ensure_add_link)!!.setOnClickListener {
            listener?.apply {
                // Surrounding whitespace is trimmed, so an entry of only spaces still enables
                // confirm but is delivered as an empty string.
                invoke(findViewById<EditText>(R.id.et_input_link)!!.text.toString().trim())
            }
            dismiss()
        }

        // Prefill with a copied URL, but only the first time that link is seen.
        val latestCopiedLink: String? = (context.getSystemService(Context.CLIPBOARD_SERVICE)
                as ClipboardManager)
                .primaryClip
                ?.takeIf {
                    it.itemCount > 0
                }
                ?.getItemAt(0)
                ?.text
                .toString()
                .takeIf {
                    Patterns.WEB_URL.matcher(it).matches()
                }
                ?.takeIf {
                    val preferences = context.getSharedPreferences("add_link", Context.MODE_PRIVATE)
                    val lastLink = preferences.getString("latest_link", "")
                    // Storing the new link is a side effect of this check, so a later dialog
                    // opened with the same clipboard link does not prefill it again.
                    if (lastLink == it) {
                        false
                    } else {
                        preferences.edit().putString("latest_link", it).apply()
                        true
                    }
                }
        latestCopiedLink?.also {
            // setText triggers the watcher too, so the prefilled link shows the clear button and
            // enables confirm.
            findViewById<EditText>(R.id.et_input_link)!!.setText(it)
            // Puts the cursor after the last character of the prefilled link.
            findViewById<EditText>(R.id.et_input_link)!!.setSelection(it.length)
        }
    }

    /**
     * Replaces any earlier listener, and only the last one set is called on confirm.
     */
    fun setOnLinkListener(listener: (String) -> Unit) {
        this.listener = listener
    }
}
