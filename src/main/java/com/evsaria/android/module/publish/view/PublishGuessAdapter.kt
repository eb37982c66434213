/*
 * Shows chooser models as thumbnail cells in a RecyclerView, inflating a video cell when a model's
 * type is 1 and an image cell otherwise. Binding loads the local file at filePath through Fresco,
 * downscaled to a square of the item size and passed through GiantImageProcessor with the screen
 * size. Video cells also print the duration as minutes and seconds, and image cells show a GIF
 * mark for type 2. A listener set with setItemClickListener receives the model at the clicked
 * cell's current position.
 */
package com.evsaria.android.module.publish.view

import android.app.Activity
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.evsaria.android.i_chooser.IChooserModel
import com.evsaria.android.module.publish.R
import com.evsaria.android.uikit.image.GiantImageProcessor
import com.evsaria.common.utility.UIUtils

import java.io.File

class PublishGuessAdapter(models: List<IChooserModel>, private val mActivity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Copied into a new list, so later changes to the caller's list do not change what the adapter
     * shows.
     */
    private val models: ArrayList<IChooserModel> = ArrayList(models)
    private var itemClickListener: ((model: IChooserModel) -> Unit)? = null
    /**
     * Read on the first bind. NONE skips locking, which holds only while binding stays on one
     * thread.
     */
    private val itemSize: Int by lazy(LazyThreadSafetyMode.NONE) {
        mActivity.resources.getDimensionPixelSize(R.dimen.publish_guess_size)
    }

    /**
     * Returns the adapter so the call can be chained after construction. Clicks read the field
     * when they happen, so a listener set after binding still takes effect.
     */
    fun setItemClickListener(listener: ((model: IChooserModel) -> Unit)): PublishGuessAdapter {
        this.itemClickListener = listener
        return this
    }

    override fun getItemViewType(position: Int): Int {
        return models[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 2 (GIF) and any other value besides 1 fall through to the image layout.
        return if (viewType == 1) {
            VideoViewHolder(mActivity.layoutInflater.inflate(R.layout.publish_guess_video, parent, false))
        } else {
            ImageViewHolder(mActivity.layoutInflater.inflate(R.layout.publish_guess_image, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return models.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VideoViewHolder) {
            val request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(File(models[position].filePath)))
                    .setResizeOptions(ResizeOptions(itemSize, itemSize))
                    .setPostprocessor(GiantImageProcessor(UIUtils.getScreenWidth(mActivity), UIUtils.getScreenHeight(mActivity), models[position].filePath))
                    .build()

            holder.coverView?.controller = Fresco.newDraweeControllerBuilder().setOldController(holder.coverView?.controller)
                    .setImageRequest(request)
                    .build()
            // Duration is in milliseconds, for example 125000 gives 125 seconds and prints "2:05".
            // Minutes are neither padded nor capped, so 3725000 prints "62:05".
            holder.durationView?.text = "${models[position].duration / 1000 / 60}:" + String.format("%02d", (models[position].duration / 1000) % 60)
        }

        if (holder is ImageViewHolder) {
            val request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(File(models[position].filePath)))
                    .setResizeOptions(ResizeOptions(itemSize, itemSize))
                    .setPostprocessor(GiantImageProcessor(UIUtils.getScreenWidth(mActivity), UIUtils.getScreenHeight(mActivity), models[position].filePath))
                    .build()

            holder.imageView?.controller = Fresco.newDraweeControllerBuilder().setOldController(holder.imageView?.controller)
                    .setImageRequest(request)
                    .build()
            // type 2 marks a GIF
            holder.gifMark?.visibility = if ((models[position].type == 2)) View.VISIBLE else View.INVISIBLE
        }

        // The first cell gets a 20dp left margin. The last cell gets a 20dp right margin and every
        // other cell a 3dp gap. A single item gets 20dp on both sides.
        holder.itemView.layoutParams = (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            leftMargin = if (position == 0) UIUtils.dip2Px(mActivity, 20f).toInt() else 0
            rightMargin = if (position == models.size - 1) UIUtils.dip2Px(mActivity, 20f).toInt() else UIUtils.dip2Px(mActivity, 3f).toInt()
        }

        holder.itemView.setOnClickListener {
            // Looks up adapterPosition at click time instead of the bound position, so the model
            // stays correct after items move without rebinding.
            itemClickListener?.let { it(models[holder.adapterPosition]) }
        }
    }


    private class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_guess_cover)
        val durationView = itemView.findViewById<TextView>(R.id.tv_duration)
    }

    private class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_guess_image)
        val gifMark = itemView.findViewById<ImageView>(R.id.iv_guess_gif_mark)
    }
}
