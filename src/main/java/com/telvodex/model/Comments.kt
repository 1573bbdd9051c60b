/*
 * Carries one review entry decoded by Gson, and rating and createdAt stay as raw strings, so
 * callers parse the number and the timestamp themselves.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Comments : Serializable {

    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("profile_image")
    @Expose
    var profileImage: String = ""

    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("comments")
    @Expose
    var comments: String = ""

    @SerializedName("rating")
    @Expose
    var rating: String = ""

    @SerializedName("created_at")
    @Expose
    var createdAt: String = ""

}
