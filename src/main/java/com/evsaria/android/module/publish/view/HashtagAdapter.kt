/*
 * Shows hashtag suggestions in a RecyclerView. When a typed name is set, a first row offers that
 * text as a new hashtag. Callers push data through updateHashtags, which replaces both the list
 * and the typed name and then redraws every row. Positions after that row are shifted by one to
 * index into hashtagList. Taps report a name to the callback from setOnHashtagClick, which returns
 * the adapter so the call can be chained.
 */
package com.evsaria.android.module.publish.view

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evsaria.android.module.publish.R
import com.evsaria.android.module.publish.link.HashTagDetail

class HashtagAdapter(mActivity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val hashtagList = arrayListOf<HashTagDetail>()
    private var onHashtagClick : ((hashtagName : String) -> Unit)? = null
    private val activity : Activity
    private var hashtagName : String = ""

    init {
        this.activity = mActivity
    }

    fun setOnHashtagClick(op : (hashtagName : String) -> Unit) : HashtagAdapter{
        onHashtagClick = op
        return this
    }

    fun updateHashtags(hashtags : List<HashTagDetail>, hashtagName : String){
        hashtagList.clear()
        hashtagList.addAll(hashtags)
        this.hashtagName = hashtagName
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HashtagViewHolder(activity.layoutInflater.inflate(R.layout.publish_layout_hashtag_item, parent, false))
    }

    override fun getItemCount(): Int{
        // The typed-name row exists only for a non-empty name; for example, 3 results with "abc"
        // typed give 4 rows.
        var inputCount = if(hashtagName.isNotEmpty()) 1 else 0
        return inputCount + hashtagList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is HashtagViewHolder){
            if(hashtagName.isNotEmpty() && position == 0){//使用输入内容作为话题
                holder.nameView?.setText(hashtagName)
                holder.countView?.setText(R.string.publish_create_hashtag)
                holder.itemView.setOnClickListener {
                    onHashtagClick?.invoke(hashtagName)
                }
            } else {
                // Maps adapter position to list index; with a typed name, position 1 reads
                // hashtagList[0].
                var index = position - if(hashtagName.isNotEmpty()) 1 else 0
                holder.nameView?.setText(hashtagList[index].baseHashtag?.name)
                val worksNum = hashtagList[index].worksNum
                // A negative works count leaves the count text blank.
                holder.countView?.setText(if(worksNum < 0) "" else "$worksNum" + "个内容")
                holder.itemView.setOnClickListener {
                    // Uses the position at click time rather than the bound one, so a row that
                    // moved since binding reports its current entry; NO_POSITION means the holder
                    // is no longer in the data and the tap is ignored.
                    val p = holder.adapterPosition
                    if (p == RecyclerView.NO_POSITION) return@setOnClickListener
                    onHashtagClick?.invoke(hashtagList[p - if(hashtagName.isNotEmpty()) 1 else 0].baseHashtag?.name ?: "")
                }
            }
        }
    }

    class HashtagViewHolder(view : View?) : RecyclerView.ViewHolder(view!!){
        val nameView = view?.findViewById<TextView>(R.id.tv_hashtag_name)
        val countView = view?.findViewById<TextView>(R.id.tv_hashtag_content_count)
    }
}
