/*
 * Shows the details of one booking request. open() starts the screen with the request id. Each
 * onResume reads that id and fetches the details from the server. Gson maps the response into
 * bookingRequestDetails, and setRequestDetails then fills the views: a title chosen by locale, UTC
 * timestamps shown in local time, amounts prefixed with the user's currency, and optional tax,
 * review and customer sections. The contact row's click handler reads the customer from that same
 * field, so it relies on a response having already been loaded.
 */
package com.telvodex.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import com.telvodex.R
import com.telvodex.model.BookingRequestDetails
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse
import com.telvodex.webapi.WebConstant
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_total_booking_details.*

import org.json.JSONObject

import com.telvodex.utils.AppUtils

class TotalBookingDetailsActivity : LocalizeActivity(), View.OnClickListener {

    private val currActivity = this
    private val currContext = this
    /**
     * Holds 0 when the intent carries no "id" extra, and that 0 is still sent to the server.
     */
    private var requestId: Int = 0
    /**
     * Starts empty and is replaced by each parsed response; both setRequestDetails and onClick
     * read it.
     */
    private var bookingRequestDetails = BookingRequestDetails()


    companion object {
        // The id is stored under the key "id", the same key getExtra reads back.
        fun open(currActivity: Activity, requestId: Int) {
            val intent = Intent(currActivity, TotalBookingDetailsActivity::class.java)
            intent.putExtra("id", requestId)
            currActivity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_total_booking_details)
        setListener()
    }

    private fun getExtra() {
        requestId = intent.getIntExtra("id", 0)
        callRequestDetailService(requestId)
    }

    /**
     * Fetching here rather than in onCreate reloads the details every time the screen returns to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()
        getExtra()
    }

    /**
     * Only the "data" object of the response body is mapped to BookingRequestDetails. A null
     * response leaves the earlier details and views unchanged.
     */
    private fun callRequestDetailService(requestId: Int) {
        val call = APIClient.getClient().getBookingRequestDetails(requestId)
        APIClient.getResponse(call, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val jObjData = JSONObject(response).optJSONObject("data")
                    val type = object : TypeToken<BookingRequestDetails>() {

                    }.type
                    bookingRequestDetails = Gson().fromJson(jObjData.toString(), type)
                    setRequestDetails()
                }
            }

        })

    }

    private fun setRequestDetails() {

        if (AppSession.getLocale().equals("ar")) {
            tvTitle.text = bookingRequestDetails.vehicleName
        } else {
            tvTitle.text = bookingRequestDetails.enVehicleName
        }
        // Server timestamps are parsed as UTC and shown in the device's zone. For example, 10:00
        // UTC on a UTC+3 device shows as 01:00 PM.
        val utcFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")
        val localFormate: DateFormat = SimpleDateFormat("dd MMM hh:mm a")
        localFormate.timeZone = TimeZone.getDefault()

        tvRequestOn.text = localFormate.format(utcFormat.parse(bookingRequestDetails.createdAt))
        tvHireFor.text =
            "${bookingRequestDetails.noOfDays} ${currActivity.getString(R.string.day)}"

        // The start and end of the hire are joined by a hyphen, both in the local format above.
        tvDuration.text =
            localFormate.format(utcFormat.parse(bookingRequestDetails.fromDate)) + "-" +
                    localFormate.format(utcFormat.parse(bookingRequestDetails.toDate))

        val userInfo = AppPreferences.getInstance(currActivity).getUserDetails()
        // The currency symbol comes from the user details stored in preferences and prefixes every
        // amount below.
        val symbo = userInfo!!.currency

        // A pickupType of 1 shows the pickup location with the pickup label. Any other value shows
        // the drop location with the drop label.
        if (bookingRequestDetails.pickupType == 1) {
            tvPickLocation.text = bookingRequestDetails.pickupLocation
            tvPickLocationText.text = getString(R.string.pickLocation)
        } else {
            tvPickLocation.text = bookingRequestDetails.drop_location
            tvPickLocationText.text = getString(R.string.dropLocation)
        }

        etSecurityAmount.text = "${symbo} ${
        AppUtils.convertDoubleToString(java.lang.Double.parseDouble(bookingRequestDetails.securityAmount))
        }"

        tvExtraChargesAmount.text = "${symbo} ${
        AppUtils.convertDoubleToString(java.lang.Double.parseDouble(bookingRequestDetails.totalExtraCharges))
        }"

        tvSubTotalAmount.text = "${symbo} ${
        AppUtils.convertDoubleToString(java.lang.Double.parseDouble(bookingRequestDetails.subtotal))
        }"

        // The displayed total adds the security amount to totalAmount, so a total of 100 with a
        // security of 20 shows 120.
        tvTotalAmount.text = "${symbo} ${
        AppUtils.convertDoubleToString(
            java.lang.Double.parseDouble(bookingRequestDetails.totalAmount) +
                    java.lang.Double.parseDouble(bookingRequestDetails.securityAmount)
        )
        }"

        var taxPer = bookingRequestDetails.taxPercentage
        // The tax row is hidden only when the tax amount is exactly the string "0.00" and no
        // percentage is given. A value such as "0" still shows the row.
        if (bookingRequestDetails.taxAmount.equals("0.00") && (taxPer == null || taxPer.isEmpty())) {
            rlTax.visibility = View.GONE
        } else {
            rlTax.visibility = View.VISIBLE
            tvTaxAmount.text = "${symbo} ${
            AppUtils.convertDoubleToString(java.lang.Double.parseDouble(bookingRequestDetails.taxAmount))
            }"

            tvTax.text = getString(R.string.tax) + " " +
                    "${bookingRequestDetails.taxPercentage}" + "%"
        }

        if (bookingRequestDetails.review != null) {
            llFeedBack.visibility = View.VISIBLE
            Picasso.get().load(WebConstant.IMAGE_PATH_URL +bookingRequestDetails.review.profileImage).resize(100,100)
                .placeholder(R.drawable.ic_profile).into(ivUser)
            tvTitle1.text =
                bookingRequestDetails.review.title + " | " + bookingRequestDetails.review.name
            // Age of the review, shown in the largest unit that fits
            var now: Calendar = Calendar.getInstance()
            var currentDateTime: Date = now.time
            var notificationDate: Date = AppUtils.serverDateTimeFormat.parse(bookingRequestDetails.review.createdAt)
            // The review time minus now is negative for past reviews, so it is negated to give
            // elapsed seconds. For example, 7200 seconds gives 120 minutes and 2 hours, and only
            // the hour branch matches, showing "2 hours".
            var diff: Long = notificationDate.time - currentDateTime.time
            var sec: Int = (diff * -1 / 1000).toInt()
            var min = sec / 60
            val hour = min / 60
            val day = hour / 24
            val month = day / 30
            Log.d("days", "" + day)

            // The branches are tried from smallest unit upward. An age of 0 seconds, or more than
            // 12 months, matches none of them and leaves tvTime with its earlier text.
            if (1 <= sec && 60 >= sec) {
                tvTime.text = "${sec} ${currActivity.getString(R.string.second)}"
            } else if (1 <= min && 60 >= min) {
                tvTime.text = "${min} ${currActivity.getString(R.string.minute)}"
            } else if (1 <= hour && 24 >= hour) {
                tvTime.text = "${hour} ${currActivity.getString(R.string.hours)}"
            } else if (1 <= day && 30 >= day) {
                tvTime.text = "${day} ${currActivity.getString(R.string.days)}"
            } else if (1 <= month && 12 >= month) {
                tvTime.text = "${month} ${currActivity.getString(R.string.months)}"
            }
            tvCommentDesc.text = bookingRequestDetails.review.comments
        } else {
            llFeedBack.visibility = View.GONE
        }
        if (bookingRequestDetails.customer != null) {
            llCustomers.visibility = View.VISIBLE
            // A null name or phone keeps whatever text those views already hold.
            if (bookingRequestDetails.customer.name != null) {
                tvCarOwnerNames.text = bookingRequestDetails.customer.name
            }
            if (bookingRequestDetails.customer.dialCode != null && bookingRequestDetails.customer.mobile != null) {
                tvContacts.text =
                    "+${bookingRequestDetails.customer.dialCode} ${bookingRequestDetails.customer.mobile}"
            }

        } else {
            llCustomers.visibility = View.GONE
        }

    }

    /**
     * Parses the receiver in the given pattern, which defaults to the server's "yyyy-MM-dd
     * HH:mm:ss" in UTC, using the default locale.
     */
    fun String.toDate(
        dateFormat: String = "yyyy-MM-dd HH:mm:ss",
        timeZone: TimeZone = TimeZone.getTimeZone("UTC")
    ): Date {
        val parser = SimpleDateFormat(dateFormat, Locale.getDefault())
        parser.timeZone = timeZone
        return parser.parse(this)!!
    }

    /**
     * Formats the date in the given pattern, by default in the device's time zone.
     */
    fun Date.formatTo(dateFormat: String, timeZone: TimeZone = TimeZone.getDefault()): String {
        val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
        formatter.timeZone = timeZone
        return formatter.format(this)
    }

    /**
     * Called from onCreate after setContentView, so the listened views already exist.
     */
    private fun setListener() {
        ivBack.setOnClickListener(this)
        llContacts.setOnClickListener(this)

    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.ivBack -> finish()
            // Builds a "tel:+<dialCode> <mobile>" URI from the customer in the last loaded
            // details. ACTION_DIAL only opens the dialer with the number filled in and does not
            // place the call.
            R.id.llContacts -> {
                val intCall = Intent(Intent.ACTION_DIAL);
                intCall.data = Uri.parse(
                    "tel:+" + bookingRequestDetails.customer.dialCode + " " +
                            bookingRequestDetails.customer.mobile
                );
                startActivity(intCall);
            }
        }

    }
}
