/*
 * Models one notification record from JSON. Its title and message each come in a base and an
 * en-prefixed form, alongside attribute and value strings and raw timestamp strings.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Notifications : Serializable {

    @SerializedName("id")
    @Expose
    var id: Int = 0

    /**
     * This numeric type code keeps 0 when the key is missing, so an explicit 0 cannot be told
     * apart from an absent type.
     */
    @SerializedName("notification_type")
    @Expose
    var notificationType: Int = 0

    @SerializedName("user_id")
    @Expose
    var userID: Int = 0

    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("en_title")
    @Expose
    var enTitle: String = ""

    @SerializedName("message")
    @Expose
    var message: String = ""

    @SerializedName("en_message")
    @Expose
    var enMessage: String = ""

    @SerializedName("attribute")
    @Expose
    var attribute: String = ""

    @SerializedName("value")
    @Expose
    var value: String = ""

    @SerializedName("created_at")
    @Expose
    var createdAt: String = ""

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String = ""

}
