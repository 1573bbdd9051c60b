/*
 * Carries the dates and figures JSON arrays as string lists. Each list starts empty, so a missing
 * key gives no entries rather than null.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GraphStats : Serializable {

    @SerializedName("dates")
    @Expose
    var dates: ArrayList<String> = arrayListOf()

    @SerializedName("figures")
    @Expose
    var figures: ArrayList<String> = arrayListOf()

}
