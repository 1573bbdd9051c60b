/*
 * Holds one car entry that Gson decodes from JSON: an id, a name and an English name, defaulting
 * to 0 or empty text.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AddCarDetails : Serializable {

    @SerializedName("id")
    @Expose
     var id: Int = 0

    @SerializedName("name")
    @Expose
   var name: String = ""

    @SerializedName("en_name")
    @Expose
    var enName: String = ""


}
