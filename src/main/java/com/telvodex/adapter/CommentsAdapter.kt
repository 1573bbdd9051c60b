/*
 * Binds each Comments entry to a row_comments view that shows the poster's avatar, the title, a
 * relative age label and the comment text. onBindViewHolder reads arrComments by position.
 * MyViewHolder holds no view references, so every view is looked up through findViewById on each
 * bind. The age label is worked out against the clock at bind time, so it changes only when a row
 * is rebound.
 */
package com.telvodex.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.telvodex.R
import com.telvodex.model.Comments
import com.telvodex.webapi.WebConstant
import com.github.siyamed.shapeimageview.CircularImageView
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.Calendar

import com.telvodex.utils.AppUtils

class CommentsAdapter(private val curr_activity: Activity, private val arrComments: ArrayList<Comments>) : RecyclerView.Adapter<CommentsAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentsAdapter.MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_comments, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CommentsAdapter.MyViewHolder, position: Int) {
        val comment = arrComments[position]

        // The avatar URL is IMAGE_PATH_URL followed by profileImage, and ic_profile shows while it
        // loads. The layout's ivUser must be a CircularImageView, or the cast throws.
        Picasso.get().load(WebConstant.IMAGE_PATH_URL + comment.profileImage).resize(100, 100).placeholder(R.drawable.ic_profile).into(holder.itemView.findViewById<View>(R.id.ivUser) as CircularImageView)

        holder.itemView.findViewById<TextView>(R.id.tvTitle).setText(comment.title)


        val currDate = Calendar.getInstance().time
        // createdAt must be in serverDateTimeFormat, and postDate must come back non-null, or the
        // !! below throws.
        val postDate = AppUtils.serverDateTimeFormat.parse(comment.createdAt)

        // diff is negative for a post in the past, which is why the elapsed seconds below negate
        // it.
        val diff = postDate!!.time - currDate.time

        // Elapsed time since the comment was posted, broken down into units
        var seconds = ((diff * -1) / 1000).toInt()
        val minutes = seconds / 60
        val hours = minutes / 60
        // days adds 1 to the whole days. For example, 30 hours gives hours = 30, which skips the
        // hours branch, and then days = 2. months truncates, so 45 days gives 1.
        val days = (hours / 24) + 1
        val months = (days / 30)

        Log.d("days", "" + days)

        // The first unit whose value falls in its inclusive range wins. 60 seconds reads as 60
        // seconds, and 90 minutes (5400 s) gives hours = 1. Otherwise tvTime is cleared.
        if (1 <= seconds && 60 >= seconds) {
            holder.itemView.findViewById<TextView>(R.id.tvTime).setText("" + seconds + " " + curr_activity.getString(R.string.second))
        } else if (1 <= minutes && 60 >= minutes) {
            holder.itemView.findViewById<TextView>(R.id.tvTime).setText("" + minutes + " " + curr_activity.getString(R.string.minute))
        } else if (1 <= hours && 24 >= hours) {
            holder.itemView.findViewById<TextView>(R.id.tvTime).setText("" + hours + " " + curr_activity.getString(R.string.hours))
        } else if (1 <= days && 30 >= days) {
            holder.itemView.findViewById<TextView>(R.id.tvTime).setText("" + days + " " + curr_activity.getString(R.string.days))
        } else if (1 <= months && 12 >= months) {
            holder.itemView.findViewById<TextView>(R.id.tvTime).setText("" + months + " " + curr_activity.getString(R.string.months))
        } else {
            // Row views are recycled, so without this clear a row would keep the label from its
            // previous binding.
            holder.itemView.findViewById<TextView>(R.id.tvTime).setText("")
        }


        holder.itemView.findViewById<TextView>(R.id.tvCommentDesc).setText(comment.comments)
    }

    override fun getItemCount(): Int {
        return arrComments.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
