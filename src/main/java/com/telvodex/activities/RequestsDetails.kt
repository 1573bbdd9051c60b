/*
 * Shows one booking request to its owner. The serialized BookingRequests passed in the "request"
 * extra fills the header, and its id is sent to the booking-request-details endpoint. The parsed
 * BookingRequestDetails then fills the dates, prices, pickup or drop location, key buttons and
 * customer block. getExtra must run after setContentView, since it writes to views and starts the
 * network call whose callback calls setRequestDetails. Taps go through onClick to dial the
 * customer, open KeyHandOverActivity with the start or end date, or, once GPS is on and location
 * permission is held, open a maps route to the pickup or drop point.
 */
package com.telvodex.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View

import com.telvodex.R
import com.telvodex.model.BookingRequestDetails
import com.telvodex.model.BookingRequests
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
import com.telvodex.utils.GPSTracker
import com.telvodex.utils.PermissionUtility
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.RetrofitResponse
import com.telvodex.webapi.WebConstant
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_requests_details.*

import org.json.JSONObject

import com.telvodex.utils.AppUtils

class RequestsDetails : LocalizeActivity(), View.OnClickListener {

    private var requestId = 0
    private var keyType = 0
    private var mLocationPermissionGranted: Boolean = false
    /**
     * Both fields point at this activity itself and are used wherever an Activity or Context is
     * passed on.
     */
    private var currActivity: Activity = this
    private var currContext: Activity = currActivity
    /**
     * Holds an empty model until the details response arrives, so click handlers that read it
     * before then see its default fields.
     */
    private var bookingRequestDetails: BookingRequestDetails = BookingRequestDetails()
    /**
     * Replaced in getExtra by the object from the launching intent. Its status, not the details
     * status, controls the pickup views.
     */
    private var bookingRequests: BookingRequests = BookingRequests()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_requests_details)
        getExtra()
        setListener()
    }

    private fun getExtra() {
        // The cast throws when the extra is missing or of another type, so the activity must be
        // started with a non-null BookingRequests, as open does.
        bookingRequests = intent.getSerializableExtra("request") as BookingRequests
        if (bookingRequests != null) {
            requestId = bookingRequests.id
            tvTitle.text = bookingRequests.name
            tvBookingCode.text = "#" + bookingRequests.bookingCode
            // An "ar" session locale shows vehicleName. Every other locale shows enVehicleName.
            if (AppSession.locale == "ar") {
                tvCarName.text = bookingRequests.vehicleName
            } else {
                tvCarName.text = bookingRequests.enVehicleName
            }
        }
        callRequestDetailService(requestId)
    }

    /**
     * The request id goes to getBookingRequestDetails. On success, only the "data" object of the
     * JSON body is parsed into the details model before the views are filled.
     */
    fun callRequestDetailService(request: Int) {
        val call = APIClient.getClient().getBookingRequestDetails(request)
        APIClient.getResponse(call, currActivity, null, true, object : RetrofitResponse {
            override fun onResponse(response: String?) {
                // A null response leaves the screen with only the header values set in getExtra.
                if (response != null) {
                    val json = JSONObject(response)
                    val info = json.optJSONObject("data")
                    val listType = object : TypeToken<BookingRequestDetails>() {

                    }.type
                    bookingRequestDetails = Gson().fromJson(info.toString(), listType)
                    setRequestDetails()
                }
            }
        })
    }

    private fun setRequestDetails() {
        try {
            // The whole fill runs in one try block, so the first failure (a bad date, a missing
            // user record, a non-numeric amount) leaves every later view unset and only prints the
            // stack trace.
            tvRequestOn.text = AppUtils.convertDateFormat(bookingRequestDetails.createdAt, AppUtils.serverDateTimeFormat, AppUtils.targetDateFormat)
            Picasso.get().load(WebConstant.IMAGE_PATH_URL + bookingRequestDetails.image).resize(120, 120).placeholder(R.drawable.ic_profile).into(ivUser)

            //show hire duration in days and hours
            var hoursString = bookingRequestDetails.noOfDays + " " + getString(R.string.day)
            // The hours part is added only when it is present and not the string "0.00". For
            // example, noOfDays "2" with noOfHours "5.00" gives "2 day, 5.00 hours" (with the
            // resource text), and "0.00" gives just "2 day".
            if (bookingRequestDetails.noOfHours != null && bookingRequestDetails.noOfHours != "0.00") {
                hoursString += ", " + bookingRequestDetails.noOfHours + " " + getString(R.string.hours)
            }
            tvHireFor.text = hoursString

            @SuppressLint("SimpleDateFormat")
            val  utcFormat =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // Server times are read as UTC in the yyyy-MM-dd HH:mm:ss pattern, then shown in the
            // device's default zone. Both dates are joined with "-".
            utcFormat.timeZone = TimeZone.getTimeZone("UTC")

            @SuppressLint("SimpleDateFormat")
            val  localTime =  SimpleDateFormat("dd MMM yyyy hh:mm a")
            localTime.timeZone = TimeZone.getDefault()
            Log.e("TIME:", localTime.format(utcFormat.parse(bookingRequestDetails.fromDate)))
            tvDuration.text= localTime.format(utcFormat.parse(bookingRequestDetails.fromDate)) + "-" + localTime.format(utcFormat.parse(bookingRequestDetails.toDate))




            // Without stored user details this throws, which skips every amount, the location, the
            // key buttons and the customer block.
            val userDetails = AppPreferences.getInstance(currActivity).userDetails
                    ?: throw NullPointerException()
            val currencySymbol = userDetails.currency

            //security amount
            tvSecurityAmount.text = "$currencySymbol " + AppUtils.convertDoubleToString(bookingRequestDetails.securityAmount.toDouble())

            //booking rate
            tvBookingPerDayAmount.text = "$currencySymbol " + AppUtils.convertDoubleToString(bookingRequestDetails.subtotal.toDouble())

            //tax percentage
            if (bookingRequestDetails.taxPercentage != null) {
                rlTax.visibility = View.VISIBLE
                tvTaxPercentage.text = "${getString(R.string.tax)} " + AppUtils.convertDoubleToString(bookingRequestDetails.taxPercentage.toDouble()) + "%"
            } else {
                rlTax.visibility = View.GONE
                tvTaxPercentage.text = getString(R.string.tax)
            }

            //tax amount
            if (bookingRequestDetails.taxAmount != null) {
                rlTax.visibility = View.VISIBLE
                tvTaxAmount.text = "$currencySymbol " + AppUtils.convertDoubleToString(bookingRequestDetails.taxAmount.toDouble())
            } else {
                rlTax.visibility = View.GONE
            }

            //total amount
            tvTotalAmount.text = "$currencySymbol " + AppUtils.convertDoubleToString(bookingRequestDetails.totalAmount.toDouble())

            // Type 1 shows the pickup location and 2 the drop location. Any other value leaves
            // both texts as laid out.
            when (bookingRequestDetails.pickupType) {
                1 -> {
                    tvPickType.text = getString(R.string.pickLocation)
                    tvPickLocation.text = bookingRequestDetails.pickupLocation
                }
                2 -> {
                    tvPickType.text = getString(R.string.dropLocation)
                    tvPickLocation.text = bookingRequestDetails.drop_location
                }
            }
             // Statuses 2, 3 and 4 of the list item make the location views visible. Other
             // statuses keep the layout's own visibility.
             when (bookingRequests.status) {
                2 -> {
                    tvPickType.visibility = View.VISIBLE
                    tvPickLocation.visibility = View.VISIBLE
                }
                3 -> {
                    tvPickType.visibility = View.VISIBLE
                    tvPickLocation.visibility = View.VISIBLE
                }
                4 -> {
                    tvPickType.visibility = View.VISIBLE
                    tvPickLocation.visibility = View.VISIBLE
                }
            }
            // The details status and key statuses are strings parsed with toInt. Status 2 with
            // owner key status 1 shows only the hand-over button. Status 3 shows the received
            // button when the owner status is 2 and the user status is 3, or swaps the labels when
            // both are 3.
            when (bookingRequestDetails.status.toInt()) {
                2 -> {
                    if (bookingRequestDetails.owner_keys_status.toInt() == 1) {
                        btnKeyHandover.visibility = View.VISIBLE
                        btnKeyReceived.visibility = View.GONE
                    }
                }

                3 -> {

                    //hide handover button and show key received button
                    if (bookingRequestDetails.owner_keys_status.toInt() == 2 &&
                            bookingRequestDetails.user_keys_status.toInt() == 3
                    ) {
                        btnKeyHandover.visibility = View.GONE
                        btnKeyReceived.visibility = View.VISIBLE
                        tvLabelKeyHandover.visibility = View.VISIBLE
                        tvLabelKeyReceived.visibility = View.GONE
                    } else if (bookingRequestDetails.owner_keys_status.toInt() == 3 &&
                            bookingRequestDetails.user_keys_status.toInt() == 3
                    ) {
                        tvLabelKeyHandover.visibility = View.GONE
                        tvLabelKeyReceived.visibility = View.VISIBLE
                    }
                }
            }

            // A null customer hides the whole block. Name and phone are written only when their
            // own fields are non-null.
            if (bookingRequestDetails.customer != null) {
                llCustomer.visibility = View.VISIBLE
                if (bookingRequestDetails.customer.name != null) {
                    tvCarOwnerName.text = bookingRequestDetails.customer.name
                }
                if (bookingRequestDetails.customer.dialCode != null && bookingRequestDetails.customer.mobile != null) {
                    tvContact.text = "+" + bookingRequestDetails.customer.dialCode + " " + bookingRequestDetails.customer.mobile
                }
            } else {
                llCustomer.visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    private fun setListener() {
        ivBack.setOnClickListener(this)
        btnKeyHandover.setOnClickListener(this)
        btnKeyReceived.setOnClickListener(this)
        llContact.setOnClickListener(this)
        ivTrack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view makes v!! throw. Only the five views registered in setListener reach this
        // switch.
        when (v!!.id) {

            R.id.llContact -> {
                val intent = Intent(Intent.ACTION_DIAL)
                // The number is built as "+", dial code, a space and the mobile, taken from the
                // details customer, which is filled only after the response.
                intent.data = Uri.parse("tel:+" + bookingRequestDetails.customer.dialCode + " " + bookingRequestDetails.customer.mobile)
                startActivity(intent)
            }

            R.id.ivBack -> {
                onBackPressed()
            }

            R.id.btnKeyHandover -> {
                // Hand-over passes the booking start date and an empty end. Received, below,
                // passes an empty start and the end date.
                keyType = 1
                KeyHandOverActivity.open(currActivity, keyType, requestId,bookingRequestDetails.fromDate,"")
            }

            R.id.btnKeyReceived -> {
                keyType = 2
                KeyHandOverActivity.open(currActivity, keyType, requestId,"",bookingRequestDetails.toDate)
            }

            R.id.ivTrack -> {

                // When GPS is off, the dialog is shown instead and the route opens only on a later
                // tap.
                if (statusCheck()) {
                    sendIntent()
                }
            }
        }
    }

    /**
     * Only the GPS provider is checked, so a device with just network location enabled still gets
     * the dialog.
     */
    fun statusCheck(): Boolean {
        val manager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps()
            return false
        }
        return true

    }

    private fun buildAlertMessageNoGps() {

        // The dialog cannot be dismissed by back or an outside touch. Its one button opens the
        // system location settings.
        val builder = android.support.v7.app.AlertDialog.Builder(this)
        builder.setTitle(R.string.dialogTitle)
        builder.setMessage(getString(R.string.dialogMessage))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(R.string.okay), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }

                })
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 111 with RESULT_OK is handled, and data!! throws if no intent came
        // back. A keyType of 1 hides the hand-over button and 2 hides the received button, while
        // the default 0 changes nothing.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            keyType = data!!.getIntExtra("keyType", 0)

            when (keyType) {
                1 ->
                    //hide handover button
                    btnKeyHandover.visibility = View.GONE

                2 ->
                    //hide received button
                    btnKeyReceived.visibility = View.GONE
            }
        }
    }

    private fun sendIntent() {
        // The flag is set only in the else branch, which opens the map at once when the permission
        // is already held; otherwise it is requested and a later tap opens the map.
        if (mLocationPermissionGranted) {
            val gpsTracker = GPSTracker(currActivity)
            val latitude: Double = gpsTracker.latitude
            val longitude: Double = gpsTracker.longitude

            // Pickup type 1 routes to the pickup coordinates. Every other type, unlike the label
            // logic in setRequestDetails, routes to the drop coordinates.
            if (bookingRequestDetails.pickupType == 1) {
                // saddr is the device's current position from GPSTracker and daddr is the booking
                // point, both as latitude,longitude.
                val uri = "http://maps.google.com/maps?saddr=" + latitude + "," + longitude + "&daddr=" + bookingRequestDetails.pickup_latitude + "," + bookingRequestDetails.pickup_longitude
                val intent = Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(String.format(uri)))
                currActivity.startActivity(intent)
            } else {
                val uri = "http://maps.google.com/maps?saddr=" + latitude + "," + longitude + "&daddr=" + bookingRequestDetails.drop_latitude + "," + bookingRequestDetails.drop_longitude
                val intent = Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(String.format(uri)))
                currActivity.startActivity(intent)

            }
        } else {
            mLocationPermissionGranted = PermissionUtility.checkLocationPermission(currActivity)
            // After a successful check the flag is true, so the recursive call takes the first
            // branch and does not recurse again.
            if (mLocationPermissionGranted) sendIntent()
        }

    }


    companion object {

        /**
         * The parameter is nullable, but getExtra casts the extra to a non-null type, so passing
         * null makes the new screen throw in onCreate.
         */
        fun open(currentActivity: Activity, bookingRequest: BookingRequests?) {
            val intent = Intent(currentActivity, RequestsDetails::class.java)
            intent.putExtra("request", bookingRequest)
            currentActivity.startActivity(intent)
        }

    }
}
