/*
 * Maps one city from the JSON keys id, name and en_name, and the property names cityName and
 * enCityName differ from those keys.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class City : Serializable{

    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("name")
    @Expose
    var cityName: String = ""

    @SerializedName("en_name")
    @Expose
    var enCityName: String = ""

    var isSelected : Boolean = false
}
