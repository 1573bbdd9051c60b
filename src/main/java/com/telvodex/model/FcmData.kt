/*
 * Holds one device registration record read by Gson. Each property is filled from the snake_case
 * JSON key named in its annotation, and keeps its default of 0 or an empty string when that key is
 * absent.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FcmData : Serializable {

    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("user_id")
    @Expose
    var userId: Int = 0

    @SerializedName("locale")
    @Expose
    var locale: String = ""

    @SerializedName("fcm_id")
    @Expose
    var fcmId: String = ""

    @SerializedName("device_id")
    @Expose
    var deviceId: String = ""

    @SerializedName("device_type")
    @Expose
    var deviceType: String = ""

    @SerializedName("created_at")
    @Expose
    var createdAt: String = ""

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String = ""

}
