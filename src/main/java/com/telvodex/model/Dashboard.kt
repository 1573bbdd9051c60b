/*
 * Groups the booking and graph objects with two earnings strings, and the nested objects start as
 * fresh instances, so a missing key still leaves an object to read.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Dashboard : Serializable{

    @SerializedName("bookings")
    @Expose
    var bookings: Bookings= Bookings()

    @SerializedName("graph_stats")
    @Expose
    var graphStats: GraphStats = GraphStats()

    @SerializedName("total_earning")
    @Expose
    var totalEarning: String = ""

    @SerializedName("referral_earning")
    @Expose
    var referralEarning: String = ""
}
