/*
 * Holds three strings that Gson reads from the JSON keys ongoing, completed and cancelled, each
 * empty when its key is missing.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Bookings : Serializable {
    @SerializedName("ongoing")
    @Expose
     var ongoing: String = ""

    @SerializedName("completed")
    @Expose
    var completed: String = ""

    @SerializedName("cancelled")
    @Expose
    var cancelled: String = ""

}
