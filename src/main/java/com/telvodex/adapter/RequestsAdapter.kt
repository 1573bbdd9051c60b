/*
 * Binds a list of booking requests into RecyclerView rows. Each row shows the requester's photo, a
 * coloured status label, the date range, the number of days, the booking code, the name and a
 * vehicle name chosen by the session locale. onCreateViewHolder inflates row_requests, and
 * onBindViewHolder fills it from arrRequest at the given position. Each MyViewHolder's click
 * listener reads arrRequest at the row's current position and opens RequestsDetails with that
 * entry. The activity is used for string and colour lookups and as the context for opening
 * details.
 */
package com.telvodex.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telvodex.R
import com.telvodex.activities.RequestsDetails
import com.telvodex.model.BookingRequests
import com.telvodex.utils.AppSession
import com.telvodex.webapi.WebConstant
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.row_requests.view.*
import com.telvodex.utils.AppUtils

class RequestsAdapter(
    var curr_activity: Activity,
    private var arrRequest: ArrayList<BookingRequests>
) : RecyclerView.Adapter<RequestsAdapter.MyViewHolder>() {
    // Booking status codes shown with a label in the list
    private val ONGOING = 3
    private val ACCEPTED = 2
    private val COMPLETED = 4

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_requests, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bookingRequests = arrRequest[position]
        val ivProfile = holder.itemView.ivProfile
        val picasso = Picasso.get()
        // The URL is the image base path joined to the stored file name; the placeholder shows
        // until the load finishes, and the image is resized to 120x120 pixels.
        picasso.load(WebConstant.IMAGE_PATH_URL + bookingRequests.profileImage)
            .resize(120, 120).placeholder(R.drawable.ic_profile).into(ivProfile)
        val status = bookingRequests.status
        // Only statuses 3, 2 and 4 set a label; any other status leaves the tvStatus text and
        // colour as the row last displayed them.
        if (status == ONGOING) {
            holder.itemView.tvStatus.text = curr_activity.getText(R.string.ongoing)
            holder.itemView.tvStatus.setTextColor(
                ContextCompat.getColor(
                    curr_activity,
                    R.color.colorPendingAndOngoing
                )
            )
        } else if (status == ACCEPTED) {
            holder.itemView.tvStatus.text = curr_activity.getText(R.string.accepted)
            holder.itemView.tvStatus.setTextColor(
                ContextCompat.getColor(
                    curr_activity,
                    R.color.colorAcceptedAndCompleted
                )
            )
        } else if (status == COMPLETED) {
            holder.itemView.tvStatus.text = curr_activity.getText(R.string.completed)
            holder.itemView.tvStatus.setTextColor(
                ContextCompat.getColor(
                    curr_activity,
                    R.color.colorAcceptedAndCompleted
                )
            )
        }
        // Both dates are parsed with the server date-time format and re-formatted to the duration
        // format.
        val endDate = AppUtils.convertDateFormat(
            bookingRequests.toDate,
            AppUtils.serverDateTimeFormat,
            AppUtils.durationDateFormat
        )
        val startDate = AppUtils.convertDateFormat(
            bookingRequests.fromDate,
            AppUtils.serverDateTimeFormat,
            AppUtils.durationDateFormat
        )
        // The start and end dates are joined by a hyphen with no spaces, such as "start-end".
        holder.itemView.tvDuration.text = startDate + "-" + endDate
        // For example, noOfDays 3 gives "3 " followed by the localized day string.
        holder.itemView.tvHireFor.text =
            bookingRequests.noOfDays.toString() + " " + curr_activity.getString(R.string.day)
        holder.itemView.tvBookingCode.text = "#" + bookingRequests.bookingCode
        holder.itemView.tvName.text = bookingRequests.name
        // Only the "ar" locale uses vehicleName; every other locale, including none, uses
        // enVehicleName.
        if (AppSession.getLocale() == "ar") {
            holder.itemView.tvCarName.text = bookingRequests.vehicleName
        } else {
            holder.itemView.tvCarName.text = bookingRequests.enVehicleName
        }
    }

    override fun getItemCount(): Int = arrRequest.size

    inner class MyViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // The position is read when the row is clicked, not when it is bound, so the entry
                // matches the row's current place in the list.
                val requests = arrRequest[adapterPosition]
                RequestsDetails.open(curr_activity, requests)
            }
        }
    }
}
