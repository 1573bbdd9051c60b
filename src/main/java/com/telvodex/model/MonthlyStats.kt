/*
 * Maps a JSON object keyed by year-month strings onto six fixed String properties, one per
 * annotated key. Any other month key in the response is ignored, and missing ones stay empty.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MonthlyStats : Serializable {

    @SerializedName("2019-02")
    @Expose
    var _201902: String = ""

    @SerializedName("2019-01")
    @Expose
    var _201901: String = ""

    @SerializedName("2018-12")
    @Expose
    var _201812: String = ""

    @SerializedName("2018-11")
    @Expose
    var _201811: String = ""

    @SerializedName("2018-10")
    @Expose
    var _201810: String = ""

    @SerializedName("2018-09")
    @Expose
    var _201809: String = ""

}
