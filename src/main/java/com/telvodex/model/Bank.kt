/*
 * Holds one bank entry decoded by Gson; every field is nullable and stays null when its JSON key
 * is absent.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Bank : Serializable {
    @SerializedName("en_name")
    @Expose
    var enName: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null
}
