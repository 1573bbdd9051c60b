/*
 * Maps one country entry from JSON, including a flag string and a numeric dial code.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Country : Serializable {

    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("country_name")
    @Expose
    var countryName: String = ""

    @SerializedName("en_country_name")
    @Expose
    var enCountryName: String = ""

    @SerializedName("flag")
    @Expose
    var flag: String = ""

    /**
     * Held as an Int here but as a String in Customer, so convert one side before comparing the
     * two.
     */
    @SerializedName("dial_code")
    @Expose
    var dialCode: Int = 0

}
