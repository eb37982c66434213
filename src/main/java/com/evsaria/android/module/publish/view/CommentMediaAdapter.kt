/*
 * Displays a row of chosen media thumbnails, each loaded from its local file through Fresco at a
 * fixed square size and with its own delete button. The adapter keeps a private copy of the
 * models. updateModels replaces the whole copy, while a delete click removes one entry, reports
 * the removed model through onModelDeleted and rebinds the neighbour whose edge margin changes.
 * Margins are computed from the position at bind time, so the first item gets a wider left margin
 * and the last item a wider right margin.
 */
package com.evsaria.android.module.publish.view

import android.app.Activity
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.evsaria.android.i_chooser.IChooserModel
import com.evsaria.android.module.publish.R
import com.evsaria.android.uikit.image.GiantImageProcessor
import com.evsaria.common.utility.UIUtils

class CommentMediaAdapter(modelList: ArrayList<IChooserModel>,
                          private val activity: Activity,
                          private val onModelDeleted: (IChooserModel) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is copied, so removals made by delete clicks never change the list the caller
     * passed in.
     */
    private val modelList: ArrayList<IChooserModel> = ArrayList(modelList)
    private val mediaSize = activity.resources.getDimensionPixelSize(R.dimen.publish_comment_media_size)

    private val edgeMargin = UIUtils.dip2Px(activity, 15F).toInt()
    private val itemMargin = UIUtils.dip2Px(activity, 6F).toInt()

    fun updateModels(_modelList: ArrayList<IChooserModel>) {
        modelList.clear()
        modelList.addAll(_modelList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MediaViewHolder
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://${modelList[position].filePath}"))
                .setResizeOptions(ResizeOptions(mediaSize, mediaSize))
                .setPostprocessor(GiantImageProcessor(UIUtils.getScreenWidth(activity), UIUtils.getScreenHeight(activity), modelList[position].filePath))
                .build()
        holder.simpleDraweeView?.controller = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.simpleDraweeView?.controller)
                .setImageRequest(request)
                .build()
        (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // With three items, position 0 gets 15dp left and 0 right, position 1 gets 6dp left
            // and 0 right, and position 2 gets 6dp left and 15dp right. A single item gets 15dp on
            // both sides.
            leftMargin = if (position == 0) edgeMargin else itemMargin
            rightMargin = if (position == itemCount - 1) edgeMargin else 0
        }.also {
            // Setting the params again makes the view request a new layout with the changed
            // margins.
            holder.itemView.layoutParams = it
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return MediaViewHolder(activity.layoutInflater.inflate(R.layout.publish_layout_comment_media_item, parent, false))
                .apply {
                    // Each holder gets its own listener, which reads its position only at click
                    // time, so earlier removals are already accounted for.
                    deleteView?.setOnClickListener(CommentMediaAdapter.DeleteClickListener(this, this@CommentMediaAdapter))
                }
    }

    override fun getItemCount(): Int {
        return modelList.size
    }

    /**
     * Throws on a null view, while the child lookups stay nullable and are used with safe calls.
     */
    class MediaViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        val simpleDraweeView: SimpleDraweeView? = view?.findViewById(R.id.sdv_comment_media)
        val deleteView:ImageView? = view?.findViewById(R.id.iv_comment_delete_media)
    }

    class DeleteClickListener(private val holder: MediaViewHolder,
                              private val adapter: CommentMediaAdapter) : View.OnClickListener {

        override fun onClick(view: View?) {
            // Read before the removal, so it is the size the current margins were computed for.
            val itemCount = adapter.itemCount
            val position = holder.adapterPosition
            // A holder that is being removed or is not yet laid out has no position, so the click
            // is ignored.
            if (position == RecyclerView.NO_POSITION) return
            // The callback receives the model before it leaves the list.
            adapter.onModelDeleted(adapter.modelList[position])
            adapter.modelList.removeAt(position)
            adapter.notifyItemRemoved(position)
            // Neighbouring items change margins when the first or last item is removed.
            if (itemCount > 1) {
                // With three items, deleting position 2 makes position 1 the last item, so it is
                // rebound to get the 15dp right margin. Deleting position 0 moves the old second
                // item to 0, and it is rebound to get the 15dp left margin.
                if (position == itemCount - 1) {
                    adapter.notifyItemChanged(position - 1)
                } else if (position == 0) {
                    adapter.notifyItemChanged(0)
                }
            }
        }
    }
}
