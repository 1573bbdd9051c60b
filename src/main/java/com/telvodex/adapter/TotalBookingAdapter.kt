/*
 * Shows a list of bookings as RecyclerView rows and opens a booking's details when its row is
 * tapped. onCreateViewHolder inflates the row layout, and onBindViewHolder fills it from the
 * booking at that position. Numeric status, payment and pickup codes become localized labels, and
 * the status codes also pick a text color. The holder's click listener and the binding code read
 * the same list by position, so the list and getItemCount must stay in step.
 */
package com.telvodex.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telvodex.R
import com.telvodex.activities.TotalBookingDetailsActivity
import com.telvodex.model.TotalBookings
import com.telvodex.utils.AppSession
import com.telvodex.webapi.WebConstant
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.row_total_booking.view.*
import com.telvodex.utils.AppUtils

/**
 * curr_activity supplies strings and colors while binding and is also the context used to launch
 * the details screen.
 */
class TotalBookingAdapter(var curr_activity: Activity, private var arrTotalBooking:ArrayList<TotalBookings>) :
        RecyclerView.Adapter<TotalBookingAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_total_booking, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val totalBooking=arrTotalBooking[position]



        // The image URL is the base path plus the booking's image name; the image is resized to
        // 300x200 and center-cropped, with a placeholder shown while it loads.
        Picasso.get().load(WebConstant.IMAGE_PATH_URL + totalBooking.image)
                .centerCrop().resize(300, 200).placeholder(R.drawable.car_placeholder).into(holder.itemView.ivVehicle)

        holder.itemView.tvBookingCode.text = totalBooking.bookingCode

        // Codes 1 to 6 map to status labels in three color groups; any other code leaves the
        // recycled row's previous text and color in place.
        when (totalBooking.status) {
            1 -> {
                holder.itemView.tvStatus.text = curr_activity.getString(R.string.pending)
                holder.itemView.tvStatus.setTextColor(ContextCompat.getColor(curr_activity, R.color.colorPendingAndOngoing))
            }
            2 -> {
                holder.itemView.tvStatus.text = curr_activity.getString(R.string.accepted)
                holder.itemView.tvStatus.setTextColor(ContextCompat.getColor(curr_activity, R.color.colorAcceptedAndCompleted))
            }
            3 -> {
                holder.itemView.tvStatus.text = curr_activity.getString(R.string.ongoing)
                holder.itemView.tvStatus.setTextColor(ContextCompat.getColor(curr_activity, R.color.colorPendingAndOngoing))
            }
            4 -> {
                holder.itemView.tvStatus.text = curr_activity.getString(R.string.completed)
                holder.itemView.tvStatus.setTextColor(ContextCompat.getColor(curr_activity, R.color.colorAcceptedAndCompleted))
            }
            5 -> {
                holder.itemView.tvStatus.text = curr_activity.getString(R.string.rejected)
                holder.itemView.tvStatus.setTextColor(ContextCompat.getColor(curr_activity, R.color.colorRejectAndCancel))
            }
            6 -> {
                holder.itemView.tvStatus.text = curr_activity.getString(R.string.cancelled)
                holder.itemView.tvStatus.setTextColor(ContextCompat.getColor(curr_activity, R.color.colorRejectAndCancel))
            }
        }

        // Code 1 (pending) and code 3 (cancelled) show in red and code 2 (paid) in green; other
        // codes leave the view as it was.
        when (totalBooking.paymentStatus) {
            1 -> {
                holder.itemView.tvPaymentStatus.text = curr_activity.getString(R.string.pending)
                holder.itemView.tvPaymentStatus.setTextColor(ContextCompat.getColor(curr_activity, R.color.colorTextRed))
            }
            2 -> {
                holder.itemView.tvPaymentStatus.text = curr_activity.getString(R.string.paid)
                holder.itemView.tvPaymentStatus.setTextColor(ContextCompat.getColor(curr_activity, R.color.colorGreen))
            }
            3 -> {
                holder.itemView.tvPaymentStatus.text = curr_activity.getString(R.string.cancelled)
                holder.itemView.tvPaymentStatus.setTextColor(ContextCompat.getColor(curr_activity, R.color.colorTextRed))
            }
        }

        // Only codes 1 (pick) and 2 (drop) set the hire type; any other value keeps the recycled
        // view's old text.
        if (totalBooking.pickupType == 1) {
            holder.itemView.tvHireType.text = curr_activity.getString(R.string.pick)
        } else if (totalBooking.pickupType == 2) {
            holder.itemView.tvHireType.text = curr_activity.getString(R.string.drop)
        }

        // The text is built as currency, a space, then the amount after it is converted to Double
        // and formatted by AppUtils.
        holder.itemView.tvBookingCost.text = AppSession.currency + " " + AppUtils.convertDoubleToString(totalBooking.actualAmount.toDouble())
        // A null rating skips the update, so the bar keeps whatever value the recycled view last
        // showed.
        if(totalBooking.rating!=null) {
            holder.itemView.rbVehicle.rating = totalBooking.rating.toFloat()
        }

        // The "ar" locale uses vehicle_name; every other locale uses en_vehicle_name.
        if (AppSession.locale == "ar") {
            holder.itemView.tvVehicleName.text = totalBooking.vehicle_name
        } else {
            holder.itemView.tvVehicleName.text = totalBooking.en_vehicle_name
        }
        // Both dates are converted from the server format to the duration format and then joined
        // as "from-to".
        val final = AppUtils.convertDateFormat(totalBooking.toDate, AppUtils.serverDateTimeFormat, AppUtils.durationDateFormat)
        val from = AppUtils.convertDateFormat(totalBooking.fromDate, AppUtils.serverDateTimeFormat, AppUtils.durationDateFormat)

        holder.itemView.tvDuration.text = "$from-$final"

    }

    override fun getItemCount(): Int {
        return arrTotalBooking.size
    }

    /**
     * It is declared inner so the click listener can reach the adapter's list and activity.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, so the id comes from the row
                // shown at that moment.
                val bookingId = arrTotalBooking[adapterPosition].id
                TotalBookingDetailsActivity.open(curr_activity, bookingId)
            }
        }
    }

}
