/*
 * Holds the full detail of one booking as Gson decodes it from JSON, including nested customer and
 * review objects. Amounts, dates, day and hour counts and status arrive as text. Coordinates are
 * nullable doubles and pickupType is an integer. Fields whose JSON keys are missing keep their
 * defaults.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BookingRequestDetails : Serializable {
    @SerializedName("drop_location")
    @Expose
    var drop_location: String = ""

    /**
     * Starts as a default Customer, so the non-null type holds when the JSON leaves out the
     * customer key.
     */
    @SerializedName("customer")
    @Expose
    var customer: Customer = Customer()

    /**
     * Nullable but defaulted to 0.0: a missing key gives 0.0, and only an explicit JSON null makes
     * it null. The same holds for the other three coordinates.
     */
    @SerializedName("pickup_latitude")
    @Expose
    var pickup_latitude: Double? = 0.0

    @SerializedName("pickup_longitude")
    @Expose
    var pickup_longitude: Double? = 0.0

    @SerializedName("drop_latitude")
    @Expose
    var drop_latitude: Double? = 0.0

    @SerializedName("drop_longitude")
    @Expose
    var drop_longitude: Double? = 0.0

    @SerializedName("review")
    @Expose
    var review: Comments = Comments()

    /**
     * Typed as String here, whereas BookingRequests reads its own id key as an Int.
     */
    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("vehicle_name")
    @Expose
    var vehicleName: String = ""

    @SerializedName("en_vehicle_name")
    @Expose
    var enVehicleName: String = ""

    @SerializedName("profile_image")
    @Expose
    var profileImage: String = ""

    @SerializedName("image")
    @Expose
    var image: String = ""

    @SerializedName("status")
    @Expose
    var status: String = ""

    @SerializedName("no_of_days")
    @Expose
    var noOfDays: String = ""

    @SerializedName("no_of_hours")
    @Expose
    var noOfHours: String = ""

    @SerializedName("from_date")
    @Expose
    var fromDate: String = ""

    @SerializedName("to_date")
    @Expose
    var toDate: String = ""

    /**
     * Amounts from here to totalExtraCharges are held as text, so arithmetic needs parsing first,
     * and a missing key yields an empty string, not zero.
     */
    @SerializedName("total_amount")
    @Expose
    var totalAmount: String = ""

    @SerializedName("discount_amount")
    @Expose
    var discountAmount: String = ""

    @SerializedName("subtotal")
    @Expose
    var subtotal: String = ""

    @SerializedName("pickup_type")
    @Expose
    var pickupType: Int = 0

    @SerializedName("security_amount")
    @Expose
    var securityAmount: String = ""

    @SerializedName("tax_percentage")
    @Expose
    var taxPercentage: String = ""

    @SerializedName("tax_amount")
    @Expose
    var taxAmount: String = ""

    @SerializedName("actual_amount")
    @Expose
    var actualAmount: String = ""

    @SerializedName("total_extra_charges")
    @Expose
    var totalExtraCharges: String = ""

    @SerializedName("created_at")
    @Expose
    var createdAt: String = ""

    @SerializedName("pickup_location")
    @Expose
    var pickupLocation: String = ""


    @SerializedName("refundable_amount")
    @Expose
    var refundableAmount: String = ""


    /**
     * User and owner key states stay as raw strings; a missing key leaves an empty string.
     */
    @SerializedName("user_keys_status")
    @Expose
    var user_keys_status: String = ""

    @SerializedName("owner_keys_status")
    @Expose
    var owner_keys_status: String = ""
}
