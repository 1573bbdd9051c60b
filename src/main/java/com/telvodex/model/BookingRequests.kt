/*
 * Holds one booking as a summary row decoded by Gson from JSON. Ids, payment status, pickup type
 * and status are integers, while the code, dates and amounts are text. Missing keys leave 0 or an
 * empty string.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BookingRequests : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("payment_status")
    @Expose
    var paymentStatus: Int = 0

    @SerializedName("pickup_type")
    @Expose
    var pickupType: Int = 0

    /**
     * Here status is an Int, while BookingRequestDetails holds its status key as a String, so
     * comparing the two needs a conversion.
     */
    @SerializedName("status")
    @Expose
    var status: Int = 0

    @SerializedName("booking_code")
    @Expose
    var bookingCode: String = ""

    @SerializedName("no_of_days")
    @Expose
    var noOfDays: String = ""

    @SerializedName("from_date")
    @Expose
    var fromDate: String = ""

    @SerializedName("to_date")
    @Expose
    var toDate: String = ""

    @SerializedName("total_amount")
    @Expose
    var totalAmount: String = ""

    @SerializedName("created_at")
    @Expose
    var createdAt: String = ""

    /**
     * Held as text even though id and the status codes in this class are Int.
     */
    @SerializedName("user_vehicle_id")
    @Expose
    var userVehicleId: String = ""

    @SerializedName("vehicle_name")
    @Expose
    var vehicleName: String = ""

    @SerializedName("en_vehicle_name")
    @Expose
    var enVehicleName: String = ""

    @SerializedName("profile_image")
    @Expose
    var profileImage: String = ""

    @SerializedName("name")
    @Expose
    var name: String = ""


}
