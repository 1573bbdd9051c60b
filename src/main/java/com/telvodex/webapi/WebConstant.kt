/*
 * Holds mutable server URLs. API_URL is computed once, when the class initializes, so later
 * changes to BASE_URL do not reach it.
 */
package com.telvodex.webapi

class WebConstant {
    companion object {
        var BASE_URL: String = "https://vendorhost.example/api/v1"
        var API_URL: String = BASE_URL + "/"
        var IMAGE_PATH_URL: String = "http://vendorhost.example/uploads/images/"
        var FLAG_PATH_URL:String="http://vendorhost.example/uploads/country_flags/"
    }
}
