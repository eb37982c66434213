/*
 * Holds an unfinished post made of text, images, an optional video and an optional source URL. It
 * is stored as a single Base64 string in the "publish" preferences. save overwrites the stored
 * draft, and load reads it back and then clears it.
 */
package com.evsaria.android.module.publish.view

import android.content.Context
import android.util.Base64
import com.evsaria.android.i_chooser.IChooserModel
import com.evsaria.android.utils.serializeToBase64
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.io.Serializable

class PublishDraft(
        val text: String,
        _imageModels: List<IChooserModel>,
        val videoModel: IChooserModel?,
        val originUrl: String?) : Serializable {

    /**
     * Copied into an ArrayList so the field is serializable and does not change with the caller's
     * list.
     */
    val imageModels = ArrayList(_imageModels)

    companion object {

        private const val PUBLISH_DRAFT = "publish_draft"

        // Fixed, so a draft saved by one build stays readable by another as long as the fields
        // stay compatible.
        private const val serialVersionUID = 1L

        // Reads the saved draft and clears it, so a draft is restored only once.
        fun load(context: Context): PublishDraft? {

            val preferences = context.getSharedPreferences("publish", Context.MODE_PRIVATE)
            val saved = preferences.getString(PUBLISH_DRAFT, "")
            var draft: PublishDraft? = null

            if (saved != null) {
                ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT)).use {
                    try {
                        ObjectInputStream(it).use {
                            // A stored object of another type gives null rather than a
                            // ClassCastException, and any exception while reading the stream also
                            // leaves the draft null.
                            draft = it.readObject() as? PublishDraft
                        }
                    } catch (e: Exception) {
                        draft = null
                    }
                }
            }

            // The draft is cleared whether or not reading succeeded, so a draft that cannot be
            // read is not retried.
            preferences.edit().putString(PUBLISH_DRAFT, "").apply()

            return draft
        }
    }

    fun save(context: Context) {
        // apply writes asynchronously under the same key that load reads, and any earlier draft is
        // replaced.
        context.getSharedPreferences("publish", Context.MODE_PRIVATE).edit()
                .putString(PUBLISH_DRAFT, this.serializeToBase64())
                .apply()
    }
}
