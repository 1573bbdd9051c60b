/*
 * Shows notifications as rows with the app logo, a message chosen by locale, and a formatted
 * creation time. Callers can remove rows by position or read the backing list directly.
 */
package com.telvodex.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telvodex.R
import com.telvodex.model.Notifications
import com.telvodex.utils.AppSession
import java.util.ArrayList
import kotlinx.android.synthetic.main.row_notifications.view.*
import com.telvodex.utils.AppUtils

class NotificationAdapter(private val curr_activity: Activity, private val arr_Notification: ArrayList<Notifications>) : RecyclerView.Adapter<NotificationAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_notifications, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
        val notifications = arr_Notification[i]

        holder.itemView.ivNotification.setImageResource(R.drawable.logo)

        // "ar" shows message; any other locale shows enMessage.
        if (AppSession.getLocale() == "ar")
            holder.itemView.tvNotificationDesc.text = notifications.message
        else
            holder.itemView.tvNotificationDesc.text = notifications.enMessage

        // Converts createdAt from the server date-time format to the display format. A null value
        // sets empty text, so a recycled row never keeps an earlier row's time.
        if (notifications.createdAt != null) {
            val time = AppUtils.convertDateFormat(notifications.createdAt, AppUtils.serverDateTimeFormat, AppUtils.displayDateTimeFormat)
            holder.itemView.tvNotificationTime.text = time
        } else {
            holder.itemView.tvNotificationTime.text = ""
        }
    }

    override fun getItemCount(): Int {
        return arr_Notification.size
    }

    /**
     * position must lie inside the list. notifyItemRemoved lets the RecyclerView animate just that
     * row instead of rebinding every row.
     */
    fun removeItem(position: Int) {
        arr_Notification.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it are not shown until
     * the caller issues a notify call.
     */
    fun getData(): ArrayList<Notifications> {
        return arr_Notification
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // The listener is empty, so tapping a row does nothing.
            itemView.setOnClickListener { }
        }
    }

}
