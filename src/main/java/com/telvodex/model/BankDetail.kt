/*
 * Holds one bank account record decoded by Gson from JSON. Every field is nullable, starts as null
 * and stays null when its key is missing.
 */
package com.telvodex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BankDetail : Serializable {
    @SerializedName("account_name")
    @Expose
    var accountName: String? = null

    @SerializedName("account_number")
    @Expose
    var accountNumber: String? = null

    /**
     * Filled from the JSON key iban_number, not from a key matching this property's name.
     */
    @SerializedName("iban_number")
    @Expose
    var bankCode: String? = null

    @SerializedName("bank_name")
    @Expose
    var bankName: String? = null

    /**
     * Keeps the snake_case name as the Kotlin property, so callers must write bank_id, unlike the
     * camelCase fields around it.
     */
    @SerializedName("bank_id")
    @Expose
    var bank_id: Int? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("en_bank_name")
    @Expose
    var en_bank_name: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("vendor_id")
    @Expose
    var vendorId: Int? = null
}
