/*
 * Describes one car listing as Gson reads it from JSON. Identity and verification are ints, and
 * every other value is a string. Localized text comes in pairs: a base field and an en-prefixed
 * one.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MyCars : Serializable {

    @SerializedName("id")
    @Expose
    var id: Int = 0

    /**
     * This field is read as a number, so the JSON must carry a numeric value here. Zero is also
     * what remains when the key is missing.
     */
    @SerializedName("is_verified")
    @Expose
    var isVerified: Int = 0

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

    @SerializedName("city_name")
    @Expose
    var cityName: String = ""

    @SerializedName("en_city_name")
    @Expose
    var enCityName: String = ""

    /**
     * Numeric-looking values such as avgRating, totalHired and price are kept as strings, so
     * arithmetic or sorting needs an explicit parse.
     */
    @SerializedName("avg_rating")
    @Expose
    var avgRating: String = ""

    @SerializedName("total_hired")
    @Expose
    var totalHired: String = ""

    @SerializedName("price")
    @Expose
    var price: String = ""

    @SerializedName("image")
    @Expose
    var image: String = ""

    @SerializedName("model_year")
    @Expose
    var model_year: String = ""

    @SerializedName("variant_name")
    @Expose
    var variant_name: String = ""

    @SerializedName("en_variant_name")
    @Expose
    var en_variant_name: String = ""

}
