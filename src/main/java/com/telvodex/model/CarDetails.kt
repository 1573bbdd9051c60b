/*
 * Holds one car listing decoded from JSON by Gson, with each property bound to a snake_case key
 * through @SerializedName. Every property has a default, so Kotlin gives the class a no-arg
 * constructor, and any key missing from the JSON leaves "", 0 or an empty list in place. Most text
 * fields come paired with an en_ key counterpart. The nested lists hold CarFeatures, Documents and
 * City objects, which are also Serializable, so a whole car can go through Java serialization.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class CarDetails : Serializable{

    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("en_name")
    @Expose
    var enName: String = ""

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
     * The price, security, limit, rate, charge, rating and offer fields all arrive as strings, so
     * callers must parse them before doing arithmetic, and an absent key leaves "", which does not
     * parse as a number.
     */
    @SerializedName("price")
    @Expose
    var price: String = ""

    /**
     * isAvailable is kept as a String, while isVerified below is an Int, so the two flags have to
     * be checked in different ways.
     */
    @SerializedName("is_available")
    @Expose
    var isAvailable: String = ""

    @SerializedName("is_verified")
    @Expose
    var isVerified: Int = 0

    @SerializedName("insurance_expiration_date")
    @Expose
    var insuaranceExpirationDate: String = ""

    @SerializedName("milage")
    @Expose
    var milage: String = ""

    @SerializedName("total_run")
    @Expose
    var totalRun: String = ""

    @SerializedName("model_year")
    @Expose
    var modelYear: String = ""

    @SerializedName("description")
    @Expose
    var description: String = ""

    @SerializedName("en_description")
    @Expose
    var enDescription: String = ""

    @SerializedName("security_amount")
    @Expose
    var securityAmount: String = ""

    @SerializedName("drive_limit")
    @Expose
    var driveLimit: String = ""

    @SerializedName("additional_rate")
    @Expose
    var additionalRate: String = ""

    @SerializedName("delay_charge")
    @Expose
    var delayCharge: String = ""

    @SerializedName("avg_rating")
    @Expose
    var avgRating: String = ""

    @SerializedName("total_hired")
    @Expose
    var totalHired: String = ""

    @SerializedName("images")
    @Expose
    var images: ArrayList<String> = ArrayList()

    @SerializedName("features")
    @Expose
    var features: ArrayList<CarFeatures> = ArrayList()

    @SerializedName("documents")
    @Expose
    var documents: ArrayList<Documents> = ArrayList()

    /**
     * engineType, fuelType and pickupType stay as raw ints and read 0 when their keys are absent.
     */
    @SerializedName("engine_type")
    @Expose
    var engineType: Int = 0

    @SerializedName("fuel_type")
    @Expose
    var fuelType: Int = 0

    @SerializedName("offer_days")
    @Expose
    var offerDays: String = ""

    @SerializedName("offer_percentage")
    @Expose
    var offerPercentage: String = ""

    @SerializedName("cities")
    @Expose
    var cities: ArrayList<City> = ArrayList()

    @SerializedName("pickup_type")
    @Expose
    var pickupType: Int = 0

    /**
     * Unlike the other properties, these two keep snake_case names, so Kotlin code refers to them
     * as variant_name and en_variant_name.
     */
    @SerializedName("variant_name")
    @Expose
    var variant_name:String = ""

    @SerializedName("en_variant_name")
    @Expose
    var en_variant_name:String = ""

}
