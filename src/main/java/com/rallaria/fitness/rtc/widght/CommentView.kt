/*
 * Shows a scrolling list of chat-style comments and keeps only the newest 50. Each constructor
 * inflates the layout, then attaches a reversed `LinearLayoutManager` and the inner adapter to
 * `recycleView`. `addData` is the only writer. It appends, trims and refreshes. The adapter reads
 * the outer `mData` property on every call, so any change to `mData` must be followed by a
 * `notifyDataSetChanged`. `Comment.type` is meant to hold one of the companion constants, but
 * binding never reads it.
 */
package com.rallaria.fitness.rtc.widght

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallaria.fitness.R
import kotlinx.android.synthetic.main.item_comment.view.*
import kotlinx.android.synthetic.main.view_comment.view.*

class CommentView : FrameLayout {

    companion object {
        const val MESSAGE_TYPE_NORMAL = 0 // 普通消息
        const val MESSAGE_TYPE_JOIN_CHANNEL = 1 // 加入频道
        const val MESSAGE_TYPE_NOTIFICATION = 2 // 通知
    }

    // Oldest comment is at index 0 and the newest at the end. The list may be replaced by a new
    // instance on trim, so don't hold references to it.
    var mData: MutableList<Comment> = mutableListOf()

    var mAdapter: CommentAdapter = CommentAdapter()

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_comment, this)
        val layoutManager = LinearLayoutManager(context)
        // Both flags are set together and decide which end the rows gather at; changing either one
        // changes where the newest comment appears.
        layoutManager.stackFromEnd = true
        layoutManager.reverseLayout = true
        recycleView.layoutManager = layoutManager
        recycleView.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ){
        LayoutInflater.from(context).inflate(R.layout.view_comment, this)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.stackFromEnd = true
        layoutManager.reverseLayout = true
        recycleView.layoutManager = layoutManager
        recycleView.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ){
        LayoutInflater.from(context).inflate(R.layout.view_comment, this)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.stackFromEnd = true
        layoutManager.reverseLayout = true
        recycleView.layoutManager = layoutManager
        recycleView.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }

    fun addData(comment: Comment) {
        mData.add(comment)
        // keep only the latest 50 comments
        if (mData.size > 50) {
            // With 51 items, `subList(1, 51)` keeps indices 1 to 50, so only the oldest comment is
            // dropped. `toMutableList` copies the slice so it doesn't stay a view of the old list.
            mData = mData.subList(mData.size - 50, mData.size).toMutableList()
        }
        // Every add redraws the whole list, so nothing has to track which rows were dropped by the
        // trim; the list then scrolls to the new comment, so it is on screen.
        mAdapter.notifyDataSetChanged()
        recycleView.scrollToPosition(mData.size - 1)
    }

    inner class CommentAdapter : RecyclerView.Adapter<CommentAdapter.CommentVH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentVH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_comment, parent, false)
            return CommentVH(view)
        }

        override fun getItemCount(): Int {
            return mData.size
        }

        override fun onBindViewHolder(holder: CommentVH, position: Int) {
            val comment = mData[position]
            holder.itemView.apply {
                // Name and message are joined with one space into a single `TextView`.
                tv_name.text = "${comment.name} ${comment.message}"
            }
        }

        inner class CommentVH(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    data class Comment(var name: String, var message: String, var type: Int)
}
