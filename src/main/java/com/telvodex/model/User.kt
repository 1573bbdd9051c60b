/*
 * Holds a user profile as Gson reads it from JSON. SerializedName ties each property to its JSON
 * key, and Expose marks it for a Gson instance that skips unexposed fields. The defaults of 0, ""
 * and a new FcmData stay in place for any key the JSON leaves out. Because the class is
 * Serializable, an instance can go through Java serialization together with its nested fcmData.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class User : Serializable {
    @SerializedName("city_id")
    @Expose
    var cityId: Int = 0

    @SerializedName("country_id")
    @Expose
    var countryId: Int = 0

    @SerializedName("id")
    @Expose
    var id: Int = 0

    /**
     * These flag-like fields are plain Ints rather than Booleans, so callers test the number
     * itself, and a missing key counts as 0.
     */
    @SerializedName("is_account_completed")
    @Expose
    var isAccountCompleted: Int = 0

    @SerializedName("is_mobile_verified")
    @Expose
    var isMobileVerified: Int = 0

    @SerializedName("is_owner")
    @Expose
    var isOwner: Int = 0

    @SerializedName("status")
    @Expose
    var status: Int = 0

    @SerializedName("token")
    @Expose
    var token: String = ""

    @SerializedName("profile_image")
    @Expose
    var profileImage: String = ""

    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("email")
    @Expose
    var email: String = ""

    @SerializedName("dial_code")
    @Expose
    var dialCode: String = ""

    @SerializedName("mobile")
    @Expose
    var mobile: String = ""

    @SerializedName("id_proof_no")
    @Expose
    var id_proof_no: String = ""

    @SerializedName("created_at")
    @Expose
    var createdAt: String = ""

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String = ""

    /**
     * Java serialization of a User also writes this object, which works only if FcmData is itself
     * Serializable.
     */
    @SerializedName("fcmData")
    @Expose
    var fcmData: FcmData = FcmData()

    @SerializedName("applied_referral_code")
    @Expose
    var appliedReferralCode: String = ""

    @SerializedName("referral_code")
    @Expose
    var referralCode: String = ""

    @SerializedName("address")
    @Expose
    var address: String = ""

    /**
     * This amount is kept as a String, so it must be parsed before use in arithmetic.
     */
    @SerializedName("total_referral_earning")
    @Expose
    var totalReferralEarning: String = ""

    @SerializedName("currency")
    @Expose
    var currency: String = ""

    @SerializedName("id_proof_image")
    @Expose
    var id_proof_image: String = ""
}
