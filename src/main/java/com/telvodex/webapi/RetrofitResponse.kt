/*
 * Callback interface that receives a server response as a nullable string.
 */
package com.telvodex.webapi

interface RetrofitResponse {
    fun onResponse(response: String?)
}
