/*
 * Holds a customer's name, dial code and mobile number as strings, each empty when its key is
 * absent.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Customer : Serializable{

    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("dial_code")
    @Expose
    var dialCode: String = ""

    @SerializedName("mobile")
    @Expose
    var mobile: String = ""
}
