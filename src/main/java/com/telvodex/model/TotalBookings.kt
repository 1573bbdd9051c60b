/*
 * Holds one booking record as Gson reads it from JSON. SerializedName ties each property to its
 * JSON key, and Expose marks it for a Gson instance built to skip unexposed fields. Properties
 * start at 0 or the empty string, so a key missing from the JSON leaves that default in place.
 * Because the class is Serializable, a whole instance can go through Java serialization.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TotalBookings : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int = 0

    /**
     * paymentStatus, pickupType and status are raw Ints, so readers compare them against numbers,
     * and a missing key reads as 0.
     */
    @SerializedName("payment_status")
    @Expose
    var paymentStatus: Int = 0

    @SerializedName("pickup_type")
    @Expose
    var pickupType: Int = 0

    @SerializedName("status")
    @Expose
    var status: Int = 0

    @SerializedName("vehicle_name")
    @Expose
    var vehicle_name: String = ""

    @SerializedName("en_vehicle_name")
    @Expose
    var en_vehicle_name: String = ""

    @SerializedName("brand_name")
    @Expose
    var brandName: String = ""

    @SerializedName("en_brand_name")
    @Expose
    var enBrandName: String = ""

    @SerializedName("model_name")
    @Expose
    var modelName: String = ""

    @SerializedName("en_model_name")
    @Expose
    var enModelName: String = ""

    @SerializedName("color_name")
    @Expose
    var colorName: String = ""

    @SerializedName("en_color_name")
    @Expose
    var enColorName: String = ""

    /**
     * rating and the count and amount fields below are Strings, so they must be parsed before any
     * arithmetic, and a missing value reads as "".
     */
    @SerializedName("rating")
    @Expose
    var rating: String = ""

    @SerializedName("total_hired")
    @Expose
    var totalHired: String = ""

    @SerializedName("user_vehicle_id")
    @Expose
    var userVehicleId: String = ""

    @SerializedName("actual_amount")
    @Expose
    var actualAmount: String = ""

    @SerializedName("total_amount")
    @Expose
    var totalAmount: String = ""

    @SerializedName("image")
    @Expose
    var image: String = ""

    @SerializedName("created_at")
    @Expose
    var createdAt: String = ""

    @SerializedName("booking_code")
    @Expose
    var bookingCode: String = ""

    @SerializedName("from_date")
    @Expose
    var fromDate: String = ""

    @SerializedName("to_date")
    @Expose
    var toDate: String = ""
}
