/*
 * Holds one slide's text and image reference from JSON, with each text in a base and an
 * en-prefixed variant. Every field defaults to an empty string when its key is absent.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Slider : Serializable {

    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("en_title")
    @Expose
    var enTitle: String = ""

    @SerializedName("content")
    @Expose
    var content: String = ""

    @SerializedName("en_content")
    @Expose
    var enContent: String = ""

    @SerializedName("image")
    @Expose
    var image: String = ""

}
